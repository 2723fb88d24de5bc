// Part of the stand-in host (not Minecraft's code): the vanilla entity kinds the runs need, as plain data.
package host;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Sizes, health, speed, damage and experience follow the game's values for these kinds. */
public final class VanillaEntities {
    /**
     * Entity tags are fixed by each type's constructor in this stub, whereas the game fills tags
     * such as this one from data packs.
     */
    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("c", "bosses"));

    /**
     * Each kind builds a bare Monster, Mob or Entity, not the game's own zombie, golem, arrow and
     * other classes, and the mobs' attribute maps lack extras such as follow range.
     */
    public static final EntityType<Monster> ZOMBIE = register("zombie",
            new EntityType<>(Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, attributes(20, 0.23, 3), 5, Set.of()));
    public static final EntityType<Monster> SKELETON = register("skeleton",
            new EntityType<>(Monster::new, MobCategory.MONSTER, 0.6F, 1.99F, attributes(20, 0.25, 2), 5, Set.of()));
    public static final EntityType<Monster> WITHER = register("wither",
            new EntityType<>(Monster::new, MobCategory.MONSTER, 0.9F, 3.5F, attributes(300, 0.6, 2), 50, Set.of(BOSSES)));
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem",
            new EntityType<>(Mob::new, MobCategory.MISC, 1.4F, 2.7F, attributes(100, 0.25, 15), 0, Set.of()));
    public static final EntityType<Mob> VILLAGER = register("villager",
            new EntityType<>(Mob::new, MobCategory.MISC, 0.6F, 1.95F, attributes(20, 0.5, -1), 0, Set.of()));
    public static final EntityType<Arrow> ARROW = register("arrow",
            new EntityType<>(Arrow::new, MobCategory.MISC, 0.5F, 0.5F, Map.of(), 0, Set.of()));
    public static final EntityType<Player> PLAYER = register("player",
            new EntityType<>((type, level) -> {
                throw new UnsupportedOperationException("Players join the game; they are not spawned");
            }, MobCategory.MISC, 0.6F, 1.8F, attributes(20, 0.1, 1), 0, Set.of()));

    private VanillaEntities() {}

    /** Registers the kinds (the game's bootstrap, before any mod registers). */
    public static void bootstrap() {
    }

    /** A negative attack damage means the kind has no attack at all. */
    static Map<Holder<Attribute>, Double> attributes(double health, double speed, double attackDamage) {
        Map<Holder<Attribute>, Double> attributes = new LinkedHashMap<>();
        attributes.put(Attributes.MAX_HEALTH, health);
        attributes.put(Attributes.MOVEMENT_SPEED, speed);
        attributes.put(Attributes.KNOCKBACK_RESISTANCE, Attributes.KNOCKBACK_RESISTANCE.value().getDefaultValue());
        attributes.put(Attributes.SCALE, Attributes.SCALE.value().getDefaultValue());
        if (attackDamage >= 0) attributes.put(Attributes.ATTACK_DAMAGE, attackDamage);
        return attributes;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), type);
        return type;
    }

    /** A shot arrow: only ever the direct entity of a ranged hit here. */
    public static class Arrow extends Entity {
        public Arrow(EntityType<? extends Arrow> type, Level level) {
            super(type, level);
        }
    }
}
