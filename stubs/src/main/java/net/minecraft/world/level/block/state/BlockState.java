// Stand-in for Minecraft: the block at a position, solid or air.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public record BlockState(boolean solid) {
	public boolean m_60783_(Level level, BlockPos pos, Direction direction) {
		return this.solid;
	}
}
