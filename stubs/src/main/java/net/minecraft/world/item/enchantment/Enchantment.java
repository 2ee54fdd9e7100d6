// Stand-in for Minecraft's Enchantment: its max level.
package net.minecraft.world.item.enchantment;

public record Enchantment(int getMaxLevel) {
}
