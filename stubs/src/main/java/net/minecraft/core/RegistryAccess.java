// Stand-in for Minecraft's RegistryAccess: the server's data registries; here only enchantments,
// a handful of vanilla ones with their max levels.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess {
    private final Registry<Enchantment> enchantments = new Registry<>();

    public RegistryAccess() {
        String[] names = {"protection", "feather_falling", "sharpness", "looting", "efficiency", "silk_touch",
                "unbreaking", "fortune", "power", "mending"};
        int[] maxLevels = {4, 4, 5, 3, 5, 1, 3, 3, 5, 1};
        for (int i = 0; i < names.length; i++) {
            enchantments.register(Identifier.withDefaultNamespace(names[i]), new Enchantment(maxLevels[i]));
        }
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        // Any key but the enchantment registry throws here, whereas the game's registry access
        // also holds biomes, dimension types and more.
        if (!key.equals(Registries.ENCHANTMENT)) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<E>) enchantments;
    }
}
