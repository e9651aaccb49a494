// Stand-in for Minecraft: the difficulty at a position, handed on to spawn events.
package net.minecraft.world;

public record DifficultyInstance(Difficulty difficulty) {
}
