// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game is not available here).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Health, attributes, effects, and the game's damage, death and dying steps. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    private Player lastHurtByPlayer;
    public float yBodyRot;
    public float yBodyRotO;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        type.attributes().forEach((attribute, base) -> attributes.put(attribute, new AttributeInstance(attribute, base, this::clampHealth)));
        health = getMaxHealth();
    }

    /** Health never stays above a lowered maximum. */
    private void clampHealth() {
        if (health > getMaxHealth()) health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return instance.getValue();
    }

    public Collection<AttributeInstance> getAttributes() {
        return attributes.values();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.min(Math.max(health, 0.0F), getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** The SCALE attribute grows the box. */
    @Override
    public float getBbWidth() {
        return super.getBbWidth() * scale();
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * scale();
    }

    private float scale() {
        AttributeInstance scale = attributes.get(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    /**
     * Always replaces an effect of the same kind and returns true; the game merges with the
     * existing one and can refuse the effect.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** Eye to eye, blocked by any solid block, and no further than 128 blocks. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0D) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /**
     * The incoming-damage event comes first and may cancel the hit or change its amount. Within
     * the first half of the 20 invulnerable ticks after a hit, only the part of a new hit above the
     * last one lands. At zero health the death event fires; cancelling it keeps the entity alive.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        float damage = event.getAmount();
        if (invulnerableTime > 10) {
            if (damage <= lastHurt) return false;
            // No armor, enchantment or absorption reduces the amount here, unlike the game.
            health -= damage - lastHurt;
        } else {
            invulnerableTime = 20;
            health -= damage;
        }
        lastHurt = damage;
        if (source.getEntity() instanceof Player player) lastHurtByPlayer = player;
        if (isDeadOrDying()) {
            health = 0.0F;
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
        return true;
    }

    /**
     * One tick of dying. On the 20th the entity drops its experience, when a player hurt it, and
     * reports that it is ready to be removed.
     */
    public boolean tickDeath() {
        deathTime++;
        if (deathTime < 20) return false;
        if (lastHurtByPlayer != null && level() instanceof ServerLevel serverLevel && getType().experience() > 0) {
            LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getType().experience()));
            if (!event.isCanceled()) serverLevel.awardExperience(position(), event.getDroppedExperience());
        }
        return true;
    }
}
