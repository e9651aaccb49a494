// Stand-in for Forge: events about a level; PotentialSpawns lets listeners take mobs out of a spawn attempt's candidates.
package net.minecraftforge.event.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
	private final Level level;

	public LevelEvent(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return this.level;
	}

	public static class PotentialSpawns extends LevelEvent {
		private final BlockPos pos;
		private final List<MobSpawnSettings.SpawnerData> spawnerDataList;

		public PotentialSpawns(Level level, BlockPos pos, List<MobSpawnSettings.SpawnerData> spawnerDataList) {
			super(level);
			this.pos = pos;
			this.spawnerDataList = new ArrayList<>(spawnerDataList);
		}

		public BlockPos getPos() {
			return this.pos;
		}

		/** A read-only view; removeSpawnerData changes the candidates. */
		public List<MobSpawnSettings.SpawnerData> getSpawnerDataList() {
			return Collections.unmodifiableList(this.spawnerDataList);
		}

		public boolean removeSpawnerData(MobSpawnSettings.SpawnerData data) {
			return this.spawnerDataList.remove(data);
		}
	}
}
