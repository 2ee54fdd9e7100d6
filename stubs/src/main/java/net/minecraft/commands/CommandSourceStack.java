// Stand-in for Minecraft's CommandSourceStack: who runs a command, on which server, and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, String textName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Null for the console. */
    public Entity getEntity() {
        return entity;
    }

    public String getTextName() {
        return textName;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; in Minecraft it may also inform online operators.
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Unstyled here; Minecraft colours failures red.
        source.sendSystemMessage(message);
    }
}
