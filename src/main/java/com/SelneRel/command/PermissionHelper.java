package com.SelneRel.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.commands.CommandSourceStack;

/**
 * Decides who may run the restricted /wtr nodes. Console-like sources and the singleplayer owner
 * always pass. Any other player needs an ops.json entry with a level of at least 2.
 */
public final class PermissionHelper {
    /**
     * Restricted admin command nodes.
     * Player access is granted by checking OP status from ops.json.
     */
    private static final int REQUIRED_OP_LEVEL = 2;

    private PermissionHelper() {
    }

    public static boolean isAllowed(CommandSourceStack source) {
        if (source == null) {
            return false;
        }

        Object entity = getEntity(source);
        if (entity == null) {
            // Console/command-block/server-command-sources have no player entity.
            return true;
        }

        // In singleplayer, the local player is the server owner. A guest on a world opened to LAN
        // is not, so the guest needs an ops.json entry like any other player.
        if (isSingleplayer(source) && isSingleplayerOwner(source, entity)) {
            return true;
        }

        // Uses the source's text name first and falls back to the entity's own name. A blank name
        // from both denies access.
        String playerName = getCommandSourceName(source);
        if (playerName == null || playerName.isBlank()) {
            playerName = getEntityName(entity);
        }
        if (playerName == null || playerName.isBlank()) {
            return false;
        }

        return isPlayerOpFromOpsJson(playerName);
    }

    private static boolean isPlayerOpFromOpsJson(String playerName) {
        try {
            // The relative path resolves against the server's working directory. The file is
            // re-read on every check, so edits to it apply on the next command.
            Path opsPath = Paths.get("ops.json");
            if (!Files.exists(opsPath)) {
                return false;
            }

            JsonElement root = JsonParser.parseString(Files.readString(opsPath));
            if (root == null || !root.isJsonArray()) {
                return false;
            }

            JsonArray ops = root.getAsJsonArray();
            for (JsonElement element : ops) {
                if (element == null || !element.isJsonObject()) {
                    continue;
                }

                JsonObject op = element.getAsJsonObject();
                if (!op.has("name")) {
                    continue;
                }

                String opName = op.get("name").getAsString();
                // Names match case-insensitively, and the first matching entry decides the result
                // even if later entries repeat the name.
                if (opName.equalsIgnoreCase(playerName)) {
                    // An entry without a level counts as level 4, so it passes.
                    int level = 4;
                    if (op.has("level")) {
                        level = op.get("level").getAsInt();
                    }
                    return level >= REQUIRED_OP_LEVEL;
                }
            }
        } catch (Throwable ignored) {
            // If we cannot read ops.json, deny admin commands instead of granting permission.
        }

        return false;
    }

    /**
     * Returns false when neither method resolves or returns a Boolean, so an undetermined server
     * is treated as multiplayer.
     */
    private static boolean isSingleplayer(CommandSourceStack source) {
        try {
            Object server = source.getServer();
            if (server == null) {
                return false;
            }

            // Singleplayer check by method name.
            Object result = invokeNoArg(server, "isSingleplayer");
            if (result instanceof Boolean value) {
                return value;
            }

            // Fallback: if the server is not dedicated, it is singleplayer.
            result = invokeNoArg(server, "isDedicatedServer");
            if (result instanceof Boolean dedicated) {
                return !dedicated;
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Compares the player's name with the owner's profile name, ignoring case as ops.json does.
     * The profile's accessor is "name" or "getName", depending on the authlib version.
     */
    private static boolean isSingleplayerOwner(CommandSourceStack source, Object entity) {
        Object profile = source.getServer().getSingleplayerProfile();
        Object ownerName = invokeNoArg(profile, "name");
        if (ownerName == null) {
            ownerName = invokeNoArg(profile, "getName");
        }
        return ownerName instanceof String name && name.equalsIgnoreCase(getEntityName(entity));
    }

    // A direct call, not a reflective one: reflection finds no "getEntity" where the game's method
    // names are remapped, and a null entity would then pass as the console.
    private static Object getEntity(CommandSourceStack source) {
        return source.getEntity();
    }

    private static String getCommandSourceName(CommandSourceStack source) {
        Object result = invokeNoArg(source, "getTextName");
        if (result instanceof String value) {
            return value;
        }
        result = invokeNoArg(source, "getName");
        if (result instanceof String name) {
            return name;
        }
        return null;
    }

    private static String getEntityName(Object entity) {
        try {
            Object nameComponent = invokeNoArg(entity, "getName");
            if (nameComponent != null) {
                Object result = invokeNoArg(nameComponent, "getString");
                if (result instanceof String value) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
            // Fall through to scoreboard name methods.
        }

        Object result = invokeNoArg(entity, "getScoreboardName");
        if (result instanceof String value) {
            return value;
        }
        result = invokeNoArg(entity, "getNameForScoreboard");
        if (result instanceof String name) {
            return name;
        }
        return null;
    }

    /**
     * Only public no-arg methods are found. A missing method, a failed access and a thrown
     * exception all give null, so callers cannot tell absence from failure.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
