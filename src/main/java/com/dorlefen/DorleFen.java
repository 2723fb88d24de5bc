/*
 * Hooks a mob-modifier feature into the NeoForge game bus. The constructor registers items,
 * particles, network payloads and the server and client configs, then subscribes this instance so
 * its handlers run on mob spawn, player interaction, incoming damage, entity ticks, death,
 * explosions, experience drops and command registration. The handlers read per-entity flags
 * through MobModifiers.has, check each modifier's Config toggle, and hand the actual effect to
 * MobModifiers, ModNetwork and ModLang. The only state kept here is a thread-local flag that
 * detonateExplosive raises around its own explosion call, so onExplosionDetonate can tell that
 * explosion apart from all others.
 */
package com.dorlefen;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.Logger;

@Mod(DorleFen.MOD_ID)
public class DorleFen {

    public static final String MOD_ID = "dorlefen";
    /**
     * Within this class it is only shown in the output of the info command.
     */
    public static final String VERSION = "1.0.0";

    private static final Logger LOGGER = LogUtils.getLogger();
    // Set while a modifier explosion detonates so that only players are affected by it.
    private static final ThreadLocal<Boolean> PLAYER_ONLY_EXPLOSION = ThreadLocal.withInitial(() -> false);

    public DorleFen(IEventBus modEventBus, ModContainer modContainer) {
        ModItems.register(modEventBus);
        ModParticles.register(modEventBus);
        modEventBus.addListener(ModNetwork::register);
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
        NeoForge.EVENT_BUS.register(this);
        LOGGER.info("Mob Modifiers loaded");
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Modifiers are rolled and stored only on the server. Clients learn about them through
        // ModNetwork.syncEntity.
        if (event.getLevel().isClientSide()) return;

        if (event.getEntity() instanceof Mob mob) {
            // The Processed flag makes health scaling and the modifier roll happen once per mob.
            // Later join events for the same mob take the else branch and do not roll again.
            if (!MobModifiers.has(mob, "Processed")) {
                MobModifiers.applyGlobalHealth(mob);
                MobModifiers.tryAssignModifiers(mob);
                MobModifiers.set(mob, "Processed", true);
                // A sync goes out only when the roll produced at least one modifier. A mob with a
                // count of zero sends nothing.
                if (MobModifiers.countModifiers(mob) > 0) {
                    ModNetwork.syncEntity(mob);
                }
            } else {
                // An already processed mob skips the roll. This branch only re-runs the boss
                // limit, the attribute reconciliation and the cracked-armor speed step on the
                // modifiers the mob already has.
                MobModifiers.enforceBossSingleModifier(mob);
                MobModifiers.reconcilePersistentAttributes(mob);
                if (MobModifiers.has(mob, "ArmoredCracked")) {
                    MobModifiers.applyArmoredCrackedSpeed(mob);
                }
            }
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // Only Mob targets qualify, so right-clicking players and other non-Mob entities passes
        // through untouched.
        if (!(event.getTarget() instanceof Mob living)) return;

        ItemStack stack = event.getItemStack();
        String tag = ModItems.tagOf(stack);
        // A null tag means the held item is not a modifier item, and the interaction is left to
        // vanilla.
        if (tag == null) return;

        Player player = event.getEntity();
        boolean ru = ModLang.isRussian();
        // The boolean true shows the text on the action bar. Cancelling with FAIL stops the item's
        // normal use on the mob.
        if (!player.isCreative()) {
            player.displayClientMessage(Component.literal(ru
                    ? "§cПредметы модификаторов работают только в творческом режиме"
                    : "§cModifier items only work in Creative mode"), true);
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        // A duplicate still cancels with SUCCESS. The click is consumed even though nothing
        // changes.
        if (MobModifiers.has(living, tag)) {
            player.displayClientMessage(Component.literal(ru
                    ? "§cУ моба уже есть этот модификатор"
                    : "§cThis mob already has that modifier"), true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // If applyFromItem returns false, no message is shown, but the click is still consumed by
        // the cancel below.
        if (MobModifiers.applyFromItem(living, tag)) {
            String label = ModLang.modifier(MobModifiers.displayNameForTag(tag));
            player.displayClientMessage(Component.literal(ru
                    ? "§aВыдан модификатор: §f" + label
                    : "§aApplied modifier: §f" + label), true);
            if (living.level() instanceof ServerLevel serverLevel) {
                MobModifiers.spawnApplyEffect(living, tag, serverLevel);
            }
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        var target = event.getEntity();
        DamageSource source = event.getSource();
        // The amount is read before Armored changes it, so Thorns reflects the unreduced hit.
        float rawIncomingDamage = event.getAmount();

        if (target.level() instanceof ServerLevel serverLevel) {
            // A successful dodge cancels the whole event and returns, so no armor, thorns,
            // multiplier or lifesteal logic runs for that hit.
            if (MobModifiers.tryDodge(target, source, serverLevel)) {
                event.setCanceled(true);
                return;
            }
            if ((MobModifiers.has(target, "Bloated") && Config.BLOATED_ENABLED.get())
                    || (MobModifiers.has(target, "BloatedLeader") && Config.BLOATED_LEADER_ENABLED.get())) {
                // For a projectile hit, the direct entity is the projectile. When there is no
                // direct entity, the hit visual is placed at the target itself.
                var impactSource = source.getDirectEntity();
                ModNetwork.sendVisual(target, ModifierVisualPayload.BLOATED_HIT,
                        impactSource == null ? target.position() : impactSource.position());
            }
            if (MobModifiers.has(target, "Elite") && Config.ELITE_ENABLED.get()) {
                ModNetwork.sendVisual(target, ModifierVisualPayload.ELITE_HIT, target.position());
            }
        }

        if (MobModifiers.has(target, "Armored") && Config.ARMORED_ENABLED.get()) {
            // The amount is scaled by one minus the absorption. For example, an absorption of 0.25
            // turns 8 damage into 6.
            float absorb = MobModifiers.armoredAbsorption(target);
            event.setAmount(event.getAmount() * (1f - absorb));

            if (target.level() instanceof ServerLevel serverLevel) {
                MobModifiers.recordArmoredHit(target, source, serverLevel);
            }
        }

        if (MobModifiers.has(target, "Thorns") && Config.THORNS_ENABLED.get()) {
            var attacker = source.getDirectEntity();
            // Only a hit whose direct entity is the player reflects damage. A hit from a player's
            // arrow has the arrow as its direct entity and is not reflected.
            if (attacker instanceof Player player) {
                // The reflection uses the raw amount. With 8 raw damage and a percent of 0.3, the
                // player takes 2.4, even if Armored reduced the mob's own damage to 6.
                float reflect = rawIncomingDamage * Config.THORNS_REFLECT_PERCENT.get().floatValue();
                if (reflect > 0 && target.level() instanceof ServerLevel serverLevel) {
                    player.hurt(serverLevel.damageSources().thorns(target), reflect);
                    MobModifiers.playThornsRetaliation(target, serverLevel);
                }
            }
        }

        // This check uses the causing entity, unlike the direct-entity checks above. Hits with no
        // living cause, or caused by a player, stop here, so the multiplier and lifesteal below
        // only affect damage dealt by non-player living attackers.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        if (attacker instanceof Player) return;

        if (Config.ENABLED.get() && attacker instanceof Mob mob && MobModifiers.isHostile(mob)) {
            // The multiplier is applied after Armored has already reduced the amount, so the two
            // effects stack multiplicatively.
            event.setAmount(event.getAmount() * Config.DAMAGE_MULTIPLIER.get().floatValue());
        }

        if (MobModifiers.has(attacker, "Vampiric") && Config.VAMPIRIC_ENABLED.get()) {
            // Lifesteal is based on the final amount and capped by the attacker's maximum health.
            // For example, 9 damage at a 0.2 heal percent gives 1.8. With 20 max health and a 0.05
            // cap, the heal is limited to 1.0. A heal of zero skips both the heal and its effects.
            float heal = event.getAmount() * Config.VAMPIRIC_HEAL_PERCENT.get().floatValue();
            float cap = attacker.getMaxHealth() * Config.VAMPIRIC_MAX_HEAL_PERCENT.get().floatValue();
            heal = Math.min(heal, cap);
            if (heal > 0) {
                attacker.heal(heal);
                if (attacker.level() instanceof ServerLevel serverLevel) {
                    MobModifiers.playVampiricHeal(attacker, target, serverLevel);
                }
            }
        }
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!(living.level() instanceof ServerLevel serverLevel)) return;

        // A true result means the fuse has run out. The explosion itself comes from this class,
        // not from the fuse code.
        if (MobModifiers.tickExplosionFuse(living, serverLevel)) {
            detonateExplosive(living, serverLevel);
        }

        if (living instanceof Mob mob) {
            MobModifiers.tickLeaderAuraBuff(mob);
            MobModifiers.tickLeader(mob, serverLevel);
            MobModifiers.tickBloatedLeader(mob, serverLevel);
            MobModifiers.tickMonster(mob, serverLevel);
            MobModifiers.tickPouncer(mob, serverLevel);
            MobModifiers.tickCursed(mob, serverLevel);
        }

        // Cracked-armor speed is refreshed every 40 ticks instead of every tick.
        if (MobModifiers.has(living, "ArmoredCracked") && living.tickCount % 40 == 0) {
            MobModifiers.applyArmoredCrackedSpeed(living);
        }

        if (MobModifiers.has(living, "Berserk")) {
            // Turning the toggle off in the config strips Berserk from mobs that already carry the
            // tag on their next tick.
            if (!Config.BERSERK_ENABLED.get()) {
                MobModifiers.removeBerserk(living);
            } else {
                // For example, 6 of 20 health gives a ratio of 0.3. With a threshold of 0.35,
                // Berserk is applied; after healing above the threshold it is removed again, so
                // the effect follows health every tick.
                float ratio = living.getHealth() / living.getMaxHealth();
                if (ratio <= Config.BERSERK_THRESHOLD.get().floatValue()) {
                    MobModifiers.applyBerserk(living);
                } else {
                    MobModifiers.removeBerserk(living);
                }
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;

        // The SecondLifeUsed flag limits the revive to once. A second death with the flag set
        // falls through to the normal death handling below.
        if (MobModifiers.has(entity, "SecondLife")
                && !MobModifiers.has(entity, "SecondLifeUsed")
                && Config.SECOND_LIFE_ENABLED.get()) {
            event.setCanceled(true);

            boolean boss = entity instanceof Mob mob && MobModifiers.isBoss(mob);
            float hpPct = boss ? Config.SECOND_LIFE_BOSS_HEALTH_PERCENT.get().floatValue()
                    : Config.SECOND_LIFE_HEALTH_PERCENT.get().floatValue();
            // For example, 40 max health at a percent of 0.5 revives the mob with 20. Bosses use
            // their own config percentage.
            entity.setHealth(entity.getMaxHealth() * hpPct);
            MobModifiers.set(entity, "SecondLifeUsed", true);

            MobModifiers.applySecondLifeBonus(entity);

            int invuln = Config.SECOND_LIFE_INVULN_TICKS.get();
            if (invuln > 0) {
                // A config value of zero or less leaves the entity's current invulnerability time
                // unchanged.
                entity.invulnerableTime = invuln;
            }

            // Resetting deathTime and setting a small upward velocity undo the start of the death
            // and give the revive a visible hop.
            entity.deathTime = 0;
            entity.setDeltaMovement(0, 0.25, 0);

            if (Config.SECOND_LIFE_SOUND.get()) {
                MobModifiers.playSecondLifeEffects(entity, serverLevel);
            }
            if (Config.SECOND_LIFE_PARTICLES.get()) {
                ModNetwork.sendVisual(entity, ModifierVisualPayload.SECOND_LIFE_BREAK, entity.position());
            }
            ModNetwork.syncEntity(entity);
            // Returning here skips the Golden and Explosive death effects for a death that was
            // cancelled.
            return;
        }

        if (MobModifiers.has(entity, "Golden") && Config.GOLDEN_ENABLED.get()) {
            ModNetwork.sendVisual(entity, ModifierVisualPayload.GOLDEN_SHATTER, entity.position());
        }

        if (MobModifiers.has(entity, "Explosive") && Config.EXPLOSIVE_ENABLED.get()) {
            // Nothing explodes at this point. Detonation happens later from onEntityTick, once
            // tickExplosionFuse reports true.
            MobModifiers.primeExplosion(entity, serverLevel);
        }
    }

    /**
     * The flag is set only for the duration of the explode call. The ExplosionEvent.Detonate
     * listener runs on this same thread during that call, and remove in finally resets the flag to
     * false even if explode throws.
     */
    private void detonateExplosive(LivingEntity entity, ServerLevel serverLevel) {
        float power = Config.EXPLOSIVE_POWER.get().floatValue();
        PLAYER_ONLY_EXPLOSION.set(true);
        try {
            // Passing false disables fire, and ExplosionInteraction.NONE leaves blocks intact, so
            // only entity damage remains.
            serverLevel.explode(entity, entity.getX(), entity.getY(), entity.getZ(),
                    power, false, Level.ExplosionInteraction.NONE);
        } finally {
            PLAYER_ONLY_EXPLOSION.remove();
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Every explosion not started by detonateExplosive sees the initial false value and keeps
        // its full list of affected entities.
        if (!PLAYER_ONLY_EXPLOSION.get()) return;
        event.getAffectedEntities().removeIf(e -> !(e instanceof Player));
    }

    @SubscribeEvent
    public void onXpDrop(LivingExperienceDropEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity entity = event.getEntity();

        int n = MobModifiers.countModifiers(entity);
        // Entities without modifiers keep their vanilla experience drop.
        if (n <= 0) return;

        double bonus = MobModifiers.computeXpBonus(entity);
        double goldenMult = MobModifiers.goldenXpMultiplier(entity);
        // The 1.001 margin treats a golden multiplier of about 1.0 as no multiplier. With no bonus
        // and no real multiplier, the drop is left unchanged.
        if (bonus <= 0 && goldenMult <= 1.001) return;

        int original = event.getDroppedExperience();
        if (original <= 0) return;

        // For example, 10 base experience with a bonus of 0.5 and a golden multiplier of 2 gives
        // round(10 × 1.5 × 2) = 30.
        int total = (int) Math.round(original * (1.0 + bonus) * goldenMult);
        // The floor guarantees at least one extra point. For example, 10 base with a 0.02 bonus
        // rounds to 10 and is raised to 11.
        if (total < original + 1) total = original + 1;

        event.setDroppedExperience(total);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("mobmodifiers")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("info")
                    .executes(ctx -> {
                        boolean ru = ModLang.isRussian();
                        String message = "Mob Modifiers " + VERSION
                                + (ru ? " | урон x" : " | damage x")
                                + Config.DAMAGE_MULTIPLIER.get()
                                + (ru ? " | здоровье x" : " | health x")
                                + Config.HEALTH_MULTIPLIER.get()
                                + (ru ? " | уровни=" : " | tiers=")
                                + String.format("%.0f/%.0f/%.0f/%.0f%%",
                                    Config.SINGLE_MODIFIER_CHANCE.get() * 100,
                                    Config.DOUBLE_MODIFIER_CHANCE.get() * 100,
                                    Config.TRIPLE_MODIFIER_CHANCE.get() * 100,
                                    Config.FOUR_MODIFIER_CHANCE.get() * 100)
                                + (ru ? " | максимум=" : " | maximum=") + Config.MAX_MODIFIERS.get()
                                + (ru ? " | опыт=зависит от модификатора" : " | experience=modifier-based")
                                + (ru ? " | язык=" : " | language=") + Config.NAME_LANGUAGE.get()
                                + (ru ? " | конфиг: " : " | config: ") + "serverconfig/dorlefen-server.toml";
                        ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                        return 1;
                    }))
                .then(Commands.literal("blacklist")
                    .executes(ctx -> {
                        boolean ru = ModLang.isRussian();
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                (ru ? "Чёрный список: " : "Blacklist: ")
                                        + String.join(", ", Config.MOB_BLACKLIST.get())), false);
                        return 1;
                    }))
                .then(Commands.literal("inspect")
                    .then(Commands.argument("entity", EntityArgument.entity())
                        .executes(ctx -> {
                            // The argument is declared with EntityArgument.entity(), so the
                            // selector must resolve to a single entity.
                            var e = EntityArgument.getEntity(ctx, "entity");
                            boolean ru = ModLang.isRussian();
                            if (e instanceof LivingEntity living) {
                                int n = MobModifiers.countModifiers(living);
                                double xp = MobModifiers.computeXpBonus(living);
                                double golden = MobModifiers.goldenXpMultiplier(living);
                                String list = MobModifiers.getModifierList(living);
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        e.getName().getString()
                                        + (ru ? " | модификаторы=" : " | modifiers=") + n
                                        + " [" + list + "]"
                                        + (ru ? " | бонус опыта=" : " | experience bonus=")
                                        + String.format("%.0f%%", xp * 100)
                                        + (ru ? " | золотой опыт=x" : " | golden experience=x")
                                        + String.format("%.1f", golden)), false);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.literal(ru
                                    ? "Выбранная сущность не является живой"
                                    : "The selected entity is not a living entity"));
                            // Returning 0 tells the dispatcher that the command did not succeed,
                            // which matches the failure message above.
                            return 0;
                        })))
                .then(Commands.literal("help")
                    .executes(ctx -> {
                        boolean ru = ModLang.isRussian();
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                (ru ? "Команды: " : "Commands: ")
                                        + "/mobmodifiers info | blacklist | inspect <entity> | help"), false);
                        return 1;
                    }))
        );
    }
}
