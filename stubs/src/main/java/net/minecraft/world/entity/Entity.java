// Stand-in for Minecraft: an entity of some type at a position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class Entity {
	private final EntityType<?> type;
	private double x;
	private double y;
	private double z;
	private boolean removed;

	public Entity(EntityType<?> type) {
		this.type = type;
	}

	public EntityType<?> m_6095_() {
		return this.type;
	}

	public BlockPos m_20183_() {
		return BlockPos.m_274561_(this.x, this.y, this.z);
	}

	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Only flags the entity; unlike the game, it stays in the level's entity list.
	 */
	public void m_146870_() {
		this.removed = true;
	}

	public boolean m_213877_() {
		return this.removed;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}
}
