// Stand-in for Forge: events about a mob being spawned; FinalizeSpawn can cancel the spawn.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends Event {
	private final Mob mob;
	private final Level level;

	protected MobSpawnEvent(Mob mob, Level level) {
		this.mob = mob;
		this.level = level;
	}

	public Mob getEntity() {
		return this.mob;
	}

	public Level getLevel() {
		return this.level;
	}

	/** Where the mob spawns: its position. */
	public double getX() {
		return this.mob.getX();
	}

	public double getY() {
		return this.mob.getY();
	}

	public double getZ() {
		return this.mob.getZ();
	}

	/** A cancelled spawn also cancels the event, so later listeners see it only with receiveCanceled. */
	public static class FinalizeSpawn extends MobSpawnEvent {
		private final MobSpawnType spawnType;

		public FinalizeSpawn(Mob mob, Level level, MobSpawnType spawnType) {
			super(mob, level);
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
