// Stand-in for Minecraft's ServerPlayer: a named player in survival, whose replies are printed.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class ServerPlayer extends Entity implements CommandSource {
    private final String name;

    public ServerPlayer(ServerLevel level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public boolean isSpectator() {
        // Always false here; the game answers from the player's game mode.
        return false;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, name, level().getServer(), this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + name + "] " + message.getString());
    }
}
