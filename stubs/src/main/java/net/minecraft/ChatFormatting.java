// Stand-in for Minecraft's ChatFormatting: the colours the mod names; the console shows plain text.
package net.minecraft;

public enum ChatFormatting {
    GREEN, WHITE, RED, DARK_PURPLE
}
