// Stand-in for Minecraft: a raid on a village, its waves of raiders and their leaders.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.ForgeEventFactory;

public class Raid {
	/** Per raider type, in the order of WAVE_TYPES, how many join each wave (index 0 is unused). */
	private static final int[][] WAVE_COUNTS = {{0, 4, 3, 3, 4, 4, 4, 2}, {0, 0, 2, 0, 1, 4, 2, 5}, {0, 0, 0, 0, 0, 1, 1, 2}, {0, 0, 0, 0, 3, 0, 0, 1}, {0, 0, 0, 1, 0, 1, 0, 2}};
	private static final List<EntityType<Raider>> WAVE_TYPES = List.of(EntityType.f_20513_, EntityType.f_20493_, EntityType.f_20568_, EntityType.f_20495_, EntityType.f_20518_);

	private final ServerLevel level;
	private final BlockPos center;
	private final Map<Integer, Set<Raider>> waves = new HashMap<>();
	private final Map<Integer, Raider> leaders = new HashMap<>();
	private int groupsSpawned;
	private boolean stopped;

	public Raid(ServerLevel level, BlockPos center) {
		this.level = level;
		this.center = center;
	}

	public BlockPos m_37780_() {
		return this.center;
	}

	public boolean m_37762_() {
		return this.stopped;
	}

	/** Over once every wave has come and each of its members is gone. */
	public boolean m_37706_() {
		return this.groupsSpawned >= m_37724_(this.level.m_46791_()) && this.waves.values().stream().flatMap(Set::stream).allMatch(Entity::m_213877_);
	}

	public int m_37771_() {
		return this.groupsSpawned;
	}

	public int m_37724_(Difficulty difficulty) {
		return switch (difficulty) {
			case EASY -> 3;
			case NORMAL -> 5;
			case HARD -> 7;
		};
	}

	/**
	 * Unlike the game, this neither sets the raider's canJoinRaid flag back to true nor applies
	 * raid buffs.
	 */
	public void m_37713_(int wave, Raider raider, BlockPos pos, boolean recruited) {
		raider.raid = this;
		raider.wave = wave;
		this.waves.computeIfAbsent(wave, key -> new LinkedHashSet<>()).add(raider);

		if (!recruited) {
			raider.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
			ForgeEventFactory.onFinalizeSpawn(raider, this.level, this.level.m_6436_(pos), MobSpawnType.EVENT, null, null);
			this.level.m_47205_(raider);
		}
	}

	public void m_37740_(Raider raider, boolean wandered) {
		this.waves.getOrDefault(raider.wave, new LinkedHashSet<>()).remove(raider);
		raider.raid = null;
	}

	public Raider m_37750_(int wave) {
		return this.leaders.get(wave);
	}

	public void m_37710_(int wave, Raider raider) {
		this.leaders.put(wave, raider);
	}

	public void m_37758_(int wave) {
		this.leaders.remove(wave);
	}

	/** Joins the next wave's vanilla members at pos, the first as its leader, then counts the wave as spawned. */
	public void spawnNextWave(BlockPos pos) {
		int wave = this.groupsSpawned + 1;

		for (int type = 0; type < WAVE_TYPES.size(); type++)
			for (int count = 0; count < WAVE_COUNTS[type][Math.min(wave, 7)]; count++) {
				Raider raider = WAVE_TYPES.get(type).m_20615_(this.level);

				if (m_37750_(wave) == null) {
					raider.m_33075_(true);
					m_37710_(wave, raider);
				}

				m_37713_(wave, raider, pos, false);
			}

		this.groupsSpawned = wave;
	}

	public Set<Raider> members(int wave) {
		return this.waves.getOrDefault(wave, Set.of());
	}

	public void stop() {
		this.stopped = true;
	}
}
