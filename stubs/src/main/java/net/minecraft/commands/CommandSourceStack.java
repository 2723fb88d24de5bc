// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (the game is not available here).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Who runs a command: its level, name and permission level; it records the messages sent back to it. */
public class CommandSourceStack {
    /** One message sent to the source, in the order sent. */
    public record Message(boolean success, String text) {
    }

    private final ServerLevel level;
    private final String textName;
    private final int permissionLevel;
    private final List<Message> messages = new ArrayList<>();

    public CommandSourceStack(ServerLevel level, String textName, int permissionLevel) {
        this.level = level;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public String getTextName() {
        return textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; the game also broadcasts a logged success to operators.
        messages.add(new Message(true, message.get().getString()));
    }

    public void sendFailure(Component message) {
        messages.add(new Message(false, message.getString()));
    }

    /** The messages sent to this source so far, oldest first. */
    public List<Message> getMessages() {
        return Collections.unmodifiableList(messages);
    }
}
