// Stand-in for Minecraft's Block: a full sturdy block, a fluid, or air.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(boolean sturdy, boolean fluid) {
        this.defaultState = new BlockState(this, sturdy, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
