// Stand-in for Minecraft: the world's difficulty.
package net.minecraft.world;

public enum Difficulty {
	EASY,
	NORMAL,
	HARD
}
