// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the game is not available here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ITEM_BREAK = event("item.break");
    public static final SoundEvent ANVIL_LAND = event("block.anvil.land");
    public static final SoundEvent TNT_PRIMED = event("entity.tnt.primed");
    public static final SoundEvent BREEZE_JUMP = event("entity.breeze.jump");
    public static final SoundEvent BREEZE_CHARGE = event("entity.breeze.charge");
    public static final SoundEvent EVOKER_CAST_SPELL = event("entity.evoker.cast_spell");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = event("entity.illusioner.cast_spell");
    public static final SoundEvent SCULK_CATALYST_BLOOM = event("block.sculk_catalyst.bloom");
    public static final SoundEvent RAVAGER_ROAR = event("entity.ravager.roar");
    public static final SoundEvent RAVAGER_ATTACK = event("entity.ravager.attack");
    public static final SoundEvent GENERIC_EAT = event("entity.generic.eat");
    public static final SoundEvent ENDERMAN_TELEPORT = event("entity.enderman.teleport");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = event("block.enchantment_table.use");
    public static final SoundEvent PLAYER_HURT_SWEET_BERRY_BUSH = event("entity.player.hurt_sweet_berry_bush");
    public static final SoundEvent TOTEM_USE = event("item.totem.use");
    public static final SoundEvent GENERIC_EXPLODE = event("entity.generic.explode");
    /**
     * A direct holder, where the game's is a reference into its sound event registry.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(event("block.note_block.hat"));

    private SoundEvents() {}

    /**
     * Only builds the event; the game also registers each one.
     */
    private static SoundEvent event(String path) {
        return new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
