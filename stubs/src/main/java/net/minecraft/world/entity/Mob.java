// Stand-in for Minecraft: a mob, which can be kept from despawning and whose spawn can be cancelled.
package net.minecraft.world.entity;

public class Mob extends Entity {
	private boolean persistent;
	private boolean spawnCancelled;

	public Mob(EntityType<?> type) {
		super(type);
	}

	public void m_21530_() {
		this.persistent = true;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public void cancelSpawn() {
		this.spawnCancelled = true;
	}

	public boolean isSpawnCancelled() {
		return this.spawnCancelled;
	}
}
