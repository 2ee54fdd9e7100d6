// Stand-in for Minecraft's dedicated server: an overworld with a flat grass floor from -48 to 48 at
// Y 63 and the player Steve standing on it at 0 64 0, an empty Nether and End, the commands, and
// the tick that fires START_SERVER_TICK and then ticks each level.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands(Commands.CommandSelection.DEDICATED);

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 384));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 256));
        levels.put(Level.END, new ServerLevel(this, Level.END, 0, 256));
        for (int x = -48; x <= 48; x++) {
            for (int z = -48; z <= 48; z++) {
                overworld().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        ServerPlayer steve = new ServerPlayer(overworld(), "Steve");
        steve.setPos(0.5, 64, 0.5);
        playerList.getPlayers().add(steve);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    public boolean isSingleplayer() {
        return false;
    }

    /** The integrated server's owner; null on this dedicated one. */
    public GameProfile getSingleplayerProfile() {
        return null;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed straight to standard output, where the game's server logs the message through
        // its logger.
        System.out.println(message.getString());
    }

    public void tickServer() {
        // Only the start event and the level ticks run here; the game's tick also fires
        // END_SERVER_TICK afterwards, among much else.
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        levels.values().forEach(ServerLevel::tick);
    }
}
