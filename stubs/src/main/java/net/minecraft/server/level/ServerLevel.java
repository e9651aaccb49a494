// Stand-in for Minecraft: the server's flat level, solid below its ground height and air above, with its entities and raids.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
	private static final int RAID_RADIUS = 16;

	public final RandomSource f_46441_ = new RandomSource();
	private final MinecraftServer server;
	private final Difficulty difficulty;
	private final int groundHeight;
	private final List<Entity> entities = new ArrayList<>();
	private final List<Raid> raids = new ArrayList<>();

	public ServerLevel(MinecraftServer server, Difficulty difficulty, int groundHeight) {
		this.server = server;
		this.difficulty = difficulty;
		this.groundHeight = groundHeight;
	}

	public MinecraftServer m_7654_() {
		return this.server;
	}

	public Difficulty m_46791_() {
		return this.difficulty;
	}

	public DifficultyInstance m_6436_(BlockPos pos) {
		return new DifficultyInstance(this.difficulty);
	}

	/** Adds the entity, unless it is a mob whose spawn was cancelled. */
	public boolean m_47205_(Entity entity) {
		if (entity instanceof Mob mob && mob.isSpawnCancelled())
			return false;

		return this.entities.add(entity);
	}

	/**
	 * Looks only 16 blocks out from each raid's centre, a far shorter reach than the game's raid
	 * lookup, which looks 96 blocks out.
	 */
	public Raid m_8832_(BlockPos pos) {
		return this.raids.stream()
				.filter(raid -> distanceSquared(raid.m_37780_(), pos) <= RAID_RADIUS * RAID_RADIUS)
				.min(Comparator.comparingInt(raid -> distanceSquared(raid.m_37780_(), pos)))
				.orElse(null);
	}

	public int m_141937_() {
		return -64;
	}

	public BlockState m_8055_(BlockPos pos) {
		return new BlockState(pos.m_123342_() < this.groundHeight);
	}

	/**
	 * Checks only that the box is not below ground, unlike the game, which also tests blocks in
	 * the way, solid entities and the world border.
	 */
	public boolean m_45772_(AABB box) {
		return box.minY() >= this.groundHeight;
	}

	/** Starts a raid at center, in place of any earlier raid there. */
	public Raid startRaid(BlockPos center) {
		Raid raid = new Raid(this, center);

		this.raids.removeIf(earlier -> earlier.m_37780_().equals(center));
		this.raids.add(raid);
		return raid;
	}

	public List<Entity> entities() {
		return this.entities;
	}

	private static int distanceSquared(BlockPos a, BlockPos b) {
		int dx = a.m_123341_() - b.m_123341_(), dy = a.m_123342_() - b.m_123342_(), dz = a.m_123343_() - b.m_123343_();
		return dx * dx + dy * dy + dz * dz;
	}
}
