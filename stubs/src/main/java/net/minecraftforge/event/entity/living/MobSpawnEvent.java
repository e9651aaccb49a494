// Stand-in for Forge: events about a mob being spawned; FinalizeSpawn can cancel the spawn.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends Event {
	private final Mob mob;
	private final Level level;
	private final double x;
	private final double y;
	private final double z;

	protected MobSpawnEvent(Mob mob, Level level, double x, double y, double z) {
		this.mob = mob;
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Mob getEntity() {
		return this.mob;
	}

	public Level getLevel() {
		return this.level;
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

	/** A cancelled spawn also cancels the event, so later listeners see it only with receiveCanceled. */
	public static class FinalizeSpawn extends MobSpawnEvent {
		private final MobSpawnType spawnType;

		public FinalizeSpawn(Mob mob, Level level, double x, double y, double z, MobSpawnType spawnType) {
			super(mob, level, x, y, z);
			this.spawnType = spawnType;
		}

		public MobSpawnType getSpawnType() {
			return this.spawnType;
		}

		public void setSpawnCancelled(boolean cancel) {
			setCanceled(cancel);
		}

		public boolean isSpawnCancelled() {
			return isCanceled();
		}
	}
}
