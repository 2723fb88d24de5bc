// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game is not available here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A named player with a game mode, the stack in its main hand and the messages shown to it. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final List<Message> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private ItemStack mainHandItem = ItemStack.EMPTY;

    protected Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Creative and spectator players take no damage. */
    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        // The game still lets damage that bypasses invulnerability, such as the void, hurt
        // creative players.
        return isCreative() || isSpectator();
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHandItem = stack;
    }

    /** The overlay flag puts the message on the action bar instead of the chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(new Message(message, overlay));
    }

    public List<Message> messages() {
        return messages;
    }

    public record Message(Component text, boolean overlay) {
    }
}
