// Stand-in for Minecraft: a level's random numbers.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
	private final Random random = new Random();

	public float m_188501_() {
		return this.random.nextFloat();
	}

	public int m_188503_(int bound) {
		return this.random.nextInt(bound);
	}
}
