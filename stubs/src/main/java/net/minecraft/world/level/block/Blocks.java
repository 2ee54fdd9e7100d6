// Stand-in for Minecraft's Blocks: the few blocks the start and the tests build with.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(false, false);
    public static final Block GRASS_BLOCK = new Block(true, false);
    public static final Block NETHERRACK = new Block(true, false);
    public static final Block END_STONE = new Block(true, false);
    public static final Block BEDROCK = new Block(true, false);
    public static final Block WATER = new Block(false, true);

    private Blocks() {
    }
}
