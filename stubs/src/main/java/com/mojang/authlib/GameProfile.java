// Stand-in for the game's GameProfile (Mojang's authlib): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
