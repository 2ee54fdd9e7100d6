// Stand-in for Minecraft's BlockState: one state a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean sturdy;
    private final FluidState fluid;

    public BlockState(Block block, boolean sturdy, boolean fluid) {
        this.block = block;
        this.sturdy = sturdy;
        this.fluid = new FluidState(!fluid);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean isFaceSturdy(ServerLevel level, BlockPos pos, Direction direction) {
        return sturdy;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    /** What the MOTION_BLOCKING_NO_LEAVES heightmap counts: a solid block or a fluid (no stand-in block is leaves). */
    public boolean blocksMotionNoLeaves() {
        return sturdy || !fluid.isEmpty();
    }
}
