// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (the game is not available here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.UUID;

/**
 * A single entity, named by its UUID or, for a player, by the player's name (any case, as the
 * game's player list matches it). Parsing keeps the token; it is resolved against the source's
 * level when the command runs.
 */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    @Override
    public String parse(String token) {
        return token;
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String token = context.getArgument(name, String.class);
        ServerLevel level = context.getSource().getLevel();
        UUID uuid = parseUuid(token);
        if (uuid != null) {
            // Only the source's level is searched, unlike the game's selector, which looks in
            // every level.
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        } else {
            for (ServerPlayer player : level.players()) {
                if (player.getName().getString().equalsIgnoreCase(token)) {
                    return player;
                }
            }
        }
        throw new CommandSyntaxException("No entity was found");
    }

    private static UUID parseUuid(String token) {
        try {
            return UUID.fromString(token);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
