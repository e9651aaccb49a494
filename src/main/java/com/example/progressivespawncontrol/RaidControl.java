/*
 * Adjusts raids per game stage from the FinalizeSpawn event. Raiders of blocked types are removed
 * a tick later and may be replaced by allowed raider types, and blocked mobs spawning near a raid
 * but outside it are cancelled. Configured extra entities are added once for each new wave. A
 * per-raid WaveState is rebuilt on the first raider seen in a new wave and carries the stage, the
 * allowed types seen and the replacement counts that removal and replacement read later. Removal
 * and extras are queued as TickTasks for the next server tick rather than run inside the event.
 */
package com.example.progressivespawncontrol;

import com.majruszsdifficulty.gamestage.GameStage;
import com.majruszsdifficulty.gamestage.GameStageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class RaidControl {
	/**
	 * Shared budget for one addExtras call across all additions; additions of 100 and 50 spawn
	 * 100, then only 28.
	 */
	private static final int MAX_ADDED_PER_WAVE = 128;

	/**
	 * Hard cap checked in reserveReplacement alongside the vanilla population limit.
	 */
	private static final int MAX_REPLACEMENTS_PER_WAVE = 64;

	/**
	 * spreadFrom picks x and z offsets from -3 to 3 and makes SPREAD_ATTEMPTS random tries before
	 * falling back to the wave position.
	 */
	private static final int SPREAD_RADIUS = 3;

	private static final int SPREAD_ATTEMPTS = 3;

	/**
	 * One state per raid. The weak keys let an entry go once the Raid object is otherwise
	 * unreferenced, and a raider from a different wave number overwrites it.
	 */
	private static final Map<Raid, WaveState> waveStates = new WeakHashMap<>();

	/**
	 * Records raiders whose removal is already queued, so a second FinalizeSpawn for the same
	 * raider does not schedule a second removal or replacement.
	 */
	private static final Map<Raider, Boolean> handledBlockedRaiders = new WeakHashMap<>();

	/**
	 * Marks the raiders this mod adds to a wave. Replacements are counted when reserved, and extras
	 * are not part of the vanilla wave, so their FinalizeSpawn does not count them as seen.
	 */
	private static final Map<Raider, Boolean> addedRaiders = new WeakHashMap<>();

	/**
	 * receiveCanceled = true lets the raid bookkeeping still run for spawns that another handler
	 * has cancelled.
	 */
	@SubscribeEvent(receiveCanceled = true)
	public static void onRaiderSpawn(MobSpawnEvent.FinalizeSpawn event) {
		if (!SpawnControlConfig.hasAnyRaidSettings() || !(event.getLevel() instanceof ServerLevel level))
			return;

		// Mobs that are not raiders never touch wave state; they are only checked for cancellation
		// near a raid.
		if (!(event.getEntity() instanceof Raider raider)) {
			blockNonRaiderRaidMob(event, level);

			return;
		}

		Raid raid = raider.m_37885_();

		if (raid == null) {
			blockUnregisteredRaidMob(event, level);

			return;
		}

		int wave = raider.m_37887_();
		WaveState state = waveStates.get(raid);

		// State is created by the first raider seen for a wave. The stage is read once at the
		// raid's position, so every raider in that wave is judged against the same stage, and the
		// extras are anchored at this raider's position.
		if (state == null || state.wave() != wave) {
			GameStage stage = GameStageHelper.determineGameStage(level, Vec3.m_82512_(raid.m_37780_()));

			state = new WaveState(wave, stage.getId(), vanillaWavePopulation(level.m_46791_(), wave, raid));
			waveStates.put(raid, state);
			scheduleExtras(level, raid, wave, state.stageId(), BlockPos.m_274561_(event.getX(), event.getY(), event.getZ()));
		}

		Set<ResourceLocation> blocked = SpawnControlConfig.raidBlockedEntities(state.stageId());

		// With nothing blocked, no allowed types are recorded, so chooseReplacement and the
		// population limit only see raiders from stages that block something.
		if (blocked.isEmpty())
			return;

		ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(raider.m_6095_());

		if (entityId == null)
			return;

		// Blocked raiders are not cancelled here; they are removed on the next tick. Allowed
		// raiders feed the observed counts used by chooseReplacement and reserveReplacement.
		if (blocked.contains(entityId)) {
			if (handledBlockedRaiders.put(raider, Boolean.TRUE) == null)
				deferRemoval(level, raid, raider, state);
		} else if (!addedRaiders.containsKey(raider))
			state.rememberAllowedType(raider.m_6095_());
	}

	/**
	 * Cancels a mob of a raid-blocked type when findNearbyRaid finds a raid near its spawn point
	 * and both raid checks are false. The stage comes from the raid's position, not the mob's.
	 */
	private static void blockNonRaiderRaidMob(MobSpawnEvent.FinalizeSpawn event, ServerLevel level) {
		if (!SpawnControlConfig.hasAnyRaidBlockedEntities())
			return;

		ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());

		// canBlockRaidEntity is a config-only test that runs before the costlier raid search and
		// stage lookup.
		if (entityId == null || !SpawnControlConfig.canBlockRaidEntity(entityId))
			return;

		Raid raid = findNearbyRaid(level, BlockPos.m_274561_(event.getX(), event.getY(), event.getZ()));

		if (raid == null || raid.m_37762_() || raid.m_37706_())
			return;

		GameStage stage = GameStageHelper.determineGameStage(level, Vec3.m_82512_(raid.m_37780_()));

		if (SpawnControlConfig.raidBlockedEntities(stage.getId()).contains(entityId))
			event.setSpawnCancelled(true);
	}

	/**
	 * Same steps as blockNonRaiderRaidMob, applied to a raider that has no raid assigned.
	 */
	private static void blockUnregisteredRaidMob(MobSpawnEvent.FinalizeSpawn event, ServerLevel level) {
		if (!SpawnControlConfig.hasAnyRaidBlockedEntities())
			return;

		ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());

		if (entityId == null || !SpawnControlConfig.canBlockRaidEntity(entityId))
			return;

		Raid raid = findNearbyRaid(level, BlockPos.m_274561_(event.getX(), event.getY(), event.getZ()));

		if (raid == null || raid.m_37762_() || raid.m_37706_())
			return;

		GameStage stage = GameStageHelper.determineGameStage(level, Vec3.m_82512_(raid.m_37780_()));

		if (SpawnControlConfig.raidBlockedEntities(stage.getId()).contains(entityId))
			event.setSpawnCancelled(true);
	}

	/**
	 * Checks the spawn position, then at radii 8, 16, 24 and 32 checks +x, -x, +z, -z and the four
	 * diagonals at the same height. It returns the first raid found, after at most 33 lookups.
	 */
	private static Raid findNearbyRaid(ServerLevel level, BlockPos position) {
		Raid raid = level.m_8832_(position);

		if (raid != null)
			return raid;

		for (int radius = 8; radius <= 32; radius += 8) {
			raid = level.m_8832_(position.m_7918_(radius, 0, 0));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(-radius, 0, 0));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(0, 0, radius));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(0, 0, -radius));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(radius, 0, radius));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(radius, 0, -radius));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(-radius, 0, radius));

			if (raid != null)
				return raid;

			raid = level.m_8832_(position.m_7918_(-radius, 0, -radius));

			if (raid != null)
				return raid;
		}

		return null;
	}

	/**
	 * Leader status, wave and a grounded position are read inside the task before removeFromRaid
	 * runs, because removeFromRaid may clear the wave's leader entry.
	 */
	private static void deferRemoval(ServerLevel level, Raid raid, Raider raider, WaveState state) {
		MinecraftServer server = level.m_7654_();

		server.m_6937_(new TickTask(server.m_129921_() + 1, () -> {
			boolean wasLeader = raid.m_37750_(raider.m_37887_()) == raider;
			int wave = raider.m_37887_();
			BlockPos replacementPos = groundedSpawnPos(level, raider.m_20183_());

			if (raider.m_37885_() == raid)
				removeFromRaid(raid, raider);

			// The raider is discarded whether or not it still belonged to this raid.
			if (!raider.m_213877_())
				raider.m_146870_();

			// The slot is counted before spawnReplacement runs, so a replacement that ends up not
			// spawning still uses one.
			if (state.reserveReplacement())
				spawnReplacement(level, raid, wave, replacementPos, wasLeader, state, SpawnControlConfig.raidBlockedEntities(state.stageId()));
		}));
	}

	/**
	 * Joins a new raider of the chosen type to the wave at the grounded position. If the removed
	 * raider was the wave's leader, the replacement gets both leader calls, and the second one
	 * comes after it has joined the wave.
	 */
	private static void spawnReplacement(ServerLevel level, Raid raid, int wave, BlockPos spawnPos, boolean leader, WaveState state, Set<ResourceLocation> blocked) {
		if (raid.m_37762_() || raid.m_37706_())
			return;

		EntityType<? extends Raider> replacementType = chooseReplacement(state, blocked);

		if (replacementType == null)
			return;

		Raider replacement = replacementType.m_20615_(level);

		if (replacement == null)
			return;

		if (leader)
			replacement.m_33075_(true);

		// Marked before it joins, so its own FinalizeSpawn, if one fires, does not add to the
		// observed counts.
		addedRaiders.put(replacement, Boolean.TRUE);
		raid.m_37713_(wave, replacement, spawnPos, false);

		if (leader)
			raid.m_37710_(wave, replacement);
	}

	/**
	 * Candidates are allowed types seen this wave in the minecraft namespace, else all allowed
	 * types, else fallbackReplacement. The highest observed/(replaced+1) wins, with ties going to
	 * the earlier-seen type. Example: with A seen 4 times and B twice, picks go A (4 vs 2), A (2
	 * vs 2, tie), then B (1.33 vs 2).
	 */
	private static EntityType<? extends Raider> chooseReplacement(WaveState state, Set<ResourceLocation> blocked) {
		List<EntityType<? extends Raider>> allowedTypes = state.allowedTypes();
		List<EntityType<? extends Raider>> vanillaTypes = new ArrayList<>();

		for (EntityType<? extends Raider> type : allowedTypes) {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);

			if (id != null && "minecraft".equals(id.m_135827_()))
				vanillaTypes.add(type);
		}

		List<EntityType<? extends Raider>> candidates = vanillaTypes.isEmpty() ? allowedTypes : vanillaTypes;

		if (candidates.isEmpty())
			return fallbackReplacement(blocked);

		EntityType<? extends Raider> selected = candidates.get(0);
		double bestScore = -1.0;

		for (EntityType<? extends Raider> type : candidates) {
			int observed = state.observedCount(type);
			int replaced = state.replacedCount(type);
			double score = (double) observed / (replaced + 1);

			if (score > bestScore) {
				bestScore = score;
				selected = type;
			}
		}

		// The pick is counted even if the later spawn fails, which lowers this type's score for
		// the next choice.
		state.recordReplacement(selected);

		return selected;
	}

	/**
	 * Only used when no allowed raider has been seen this wave. Returns the first type of the
	 * fixed list not blocked at this stage, or null if all five are blocked.
	 */
	private static EntityType<? extends Raider> fallbackReplacement(Set<ResourceLocation> blocked) {
		List<EntityType<? extends Raider>> vanillaRaiders = List.of(EntityType.f_20513_, EntityType.f_20493_, EntityType.f_20568_, EntityType.f_20495_, EntityType.f_20518_);

		for (EntityType<? extends Raider> type : vanillaRaiders) {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);

			if (id != null && !blocked.contains(id))
				return type;
		}

		return null;
	}

	/**
	 * Sums the five tables at the wave index clamped to 1..7 and adds ravager counts by
	 * difficulty; the result caps reserveReplacement. Example: wave 3 gives 3+0+0+0+1 = 4, and on
	 * HARD once wave reaches raid.m_37724_(HARD) it adds 1*2 for 6. Wave 9 uses index 7, giving
	 * 12.
	 */
	private static int vanillaWavePopulation(Difficulty difficulty, int wave, Raid raid) {
		int index = Math.max(1, Math.min(wave, 7));
		int[] pillagers = {0, 4, 3, 3, 4, 4, 4, 2};
		int[] vindicators = {0, 0, 2, 0, 1, 4, 2, 5};
		int[] evokers = {0, 0, 0, 0, 0, 1, 1, 2};
		int[] witches = {0, 0, 0, 0, 3, 0, 0, 1};
		int[] ravagers = {0, 0, 0, 1, 0, 1, 0, 2};
		int population = pillagers[index] + vindicators[index] + evokers[index] + witches[index] + ravagers[index];

		if (difficulty == Difficulty.HARD && wave >= raid.m_37724_(Difficulty.HARD))
			population += ravagers[index] * 2;
		else if (difficulty == Difficulty.NORMAL && wave == raid.m_37724_(Difficulty.NORMAL))
			population += ravagers[index];

		return population;
	}

	/**
	 * Additions are read when the wave starts but spawned next tick, once per wave state created
	 * in onRaiderSpawn.
	 */
	private static void scheduleExtras(ServerLevel level, Raid raid, int wave, String stageId, BlockPos wavePos) {
		List<RaidAddition> additions = SpawnControlConfig.raidAdditions(stageId);

		if (additions.isEmpty())
			return;

		MinecraftServer server = level.m_7654_();

		server.m_6937_(new TickTask(server.m_129921_() + 1, () -> addExtras(level, raid, wave, wavePos, additions, stageId)));
	}

	private static void addExtras(ServerLevel level, Raid raid, int wave, BlockPos wavePos, List<RaidAddition> additions, String stageId) {
		// Returns if either raid check holds or m_37771_ no longer equals the wave the task was
		// queued for.
		if (raid.m_37762_() || raid.m_37706_() || raid.m_37771_() != wave)
			return;

		boolean joinWave = SpawnControlConfig.raidAdditionsJoinWave(stageId);
		int budget = MAX_ADDED_PER_WAVE;

		for (RaidAddition addition : additions) {
			if (budget <= 0)
				break;

			if (!addition.appliesToWave(wave) || !ForgeRegistries.ENTITY_TYPES.containsKey(addition.entityId()))
				continue;

			EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(addition.entityId());

			// Skips types in the stage's raid block list, and types in its general block list when
			// event spawns are blocked for that stage.
			if (type == null || SpawnControlConfig.blocksEventSpawns(stageId) && SpawnControlConfig.blockedEntities(stageId).contains(addition.entityId()) || SpawnControlConfig.raidBlockedEntities(stageId).contains(addition.entityId()))
				continue;

			int count = Math.min(addition.count(), budget);

			for (int spawned = 0; spawned < count; spawned++)
				spawn(level, raid, wave, wavePos, type, joinWave);

			// The budget drops by the full count even if some spawn calls create nothing.
			budget -= count;
		}
	}

	/**
	 * Raiders joining the wave are handed to the raid at the spread position and return early.
	 * Other raiders are detached with m_37897_(false) and m_21530_ and placed as free mobs.
	 * Non-raider mobs also go through ForgeEventFactory.onFinalizeSpawn as EVENT spawns before
	 * being added to the level.
	 */
	private static void spawn(ServerLevel level, Raid raid, int wave, BlockPos wavePos, EntityType<?> type, boolean joinWave) {
		Entity entity = type.m_20615_(level);

		if (entity == null)
			return;

		BlockPos spawnPos = spreadFrom(level, wavePos, type);

		if (entity instanceof Raider raider) {
			if (joinWave) {
				addedRaiders.put(raider, Boolean.TRUE);
				raid.m_37713_(wave, raider, spawnPos, false);

				return;
			}

			raider.m_37897_(false);
			raider.m_21530_();
		}

		// Block center, one block above spawnPos, with a random angle from 0 to 360 as the fourth
		// argument.
		entity.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + 1.0, spawnPos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);

		if (entity instanceof Mob mob && !(entity instanceof Raider)) {
			ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
			mob.m_21530_();
		}

		level.m_47205_(entity);
	}

	/**
	 * Makes up to three random tries within 3 blocks, rejecting the center column and any column
	 * where the level check on the type at one block up fails. It falls back to wavePos. A roll of
	 * 5 from nextInt(7) gives an offset of 5 - 3 = +2.
	 */
	private static BlockPos spreadFrom(ServerLevel level, BlockPos wavePos, EntityType<?> type) {
		for (int attempt = 0; attempt < SPREAD_ATTEMPTS; attempt++) {
			int x = wavePos.m_123341_() + level.f_46441_.m_188503_(SPREAD_RADIUS * 2 + 1) - SPREAD_RADIUS;
			int z = wavePos.m_123343_() + level.f_46441_.m_188503_(SPREAD_RADIUS * 2 + 1) - SPREAD_RADIUS;

			if ((x != wavePos.m_123341_() || z != wavePos.m_123343_()) && level.m_45772_(type.m_20585_(x + 0.5, wavePos.m_123342_() + 1.0, z + 0.5)))
				return new BlockPos(x, wavePos.m_123342_(), z);
		}

		return wavePos;
	}

	/**
	 * Steps down until the block below passes the upward-face check, the level's minimum height is
	 * reached or 64 steps are taken, so the result is at most 64 blocks below the start.
	 */
	private static BlockPos groundedSpawnPos(ServerLevel level, BlockPos position) {
		BlockPos grounded = position;
		int attempts = 0;

		while (grounded.m_123342_() > level.m_141937_() && !level.m_8055_(grounded.m_7495_()).m_60783_(level, grounded.m_7495_(), Direction.UP) && attempts++ < 64)
			grounded = grounded.m_7495_();

		return grounded;
	}

	private static void removeFromRaid(Raid raid, Raider raider) {
		if (raid.m_37750_(raider.m_37887_()) == raider)
			raid.m_37758_(raider.m_37887_());

		raid.m_37740_(raider, true);
	}

	private RaidControl() {}

	/**
	 * Bookkeeping for one wave of one raid, shared between the FinalizeSpawn handler and the
	 * deferred removal tasks.
	 */
	private static final class WaveState {
		private final int wave;

		private final String stageId;

		/**
		 * From vanillaWavePopulation; observed vanilla raiders plus reservations may not reach
		 * past it.
		 */
		private final int maxVanillaPopulation;

		/**
		 * Kept in first-seen order, which decides ties in chooseReplacement.
		 */
		private final List<EntityType<? extends Raider>> allowedTypes = new ArrayList<>();

		private final Map<EntityType<? extends Raider>, Integer> observedCounts = new HashMap<>();

		private final Map<EntityType<? extends Raider>, Integer> replacementCounts = new HashMap<>();

		private int replacementsReserved;

		private WaveState(int wave, String stageId, int maxVanillaPopulation) {
			this.wave = wave;
			this.stageId = stageId;
			this.maxVanillaPopulation = maxVanillaPopulation;
		}

		private int wave() {
			return this.wave;
		}

		private String stageId() {
			return this.stageId;
		}

		/**
		 * Returns an immutable copy, so chooseReplacement iterates a fixed snapshot.
		 */
		private List<EntityType<? extends Raider>> allowedTypes() {
			return List.copyOf(this.allowedTypes);
		}

		/**
		 * Example: with a population of 4 and 3 vanilla raiders observed, one reservation
		 * succeeds, then 3+1 = 4 refuses the next.
		 */
		private boolean reserveReplacement() {
			if (this.replacementsReserved >= MAX_REPLACEMENTS_PER_WAVE || this.observedVanillaCount() + this.replacementsReserved >= this.maxVanillaPopulation)
				return false;

			this.replacementsReserved++;

			return true;
		}

		/**
		 * The cast is unchecked; the only caller passes the type of a Raider.
		 */
		private void rememberAllowedType(EntityType<?> type) {
			EntityType<? extends Raider> raiderType = (EntityType<? extends Raider>) type;

			if (!this.allowedTypes.contains(raiderType))
				this.allowedTypes.add(raiderType);

			this.observedCounts.merge(raiderType, 1, Integer::sum);
		}

		private int observedCount(EntityType<? extends Raider> type) {
			return this.observedCounts.getOrDefault(type, 0);
		}

		/**
		 * Counts minecraft-namespace types only, so modded raiders do not use up the vanilla
		 * population limit.
		 */
		private int observedVanillaCount() {
			int count = 0;

			for (Map.Entry<EntityType<? extends Raider>, Integer> entry : this.observedCounts.entrySet()) {
				ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entry.getKey());

				if (id != null && "minecraft".equals(id.m_135827_()))
					count += entry.getValue();
			}

			return count;
		}

		private int replacedCount(EntityType<? extends Raider> type) {
			return this.replacementCounts.getOrDefault(type, 0);
		}

		private void recordReplacement(EntityType<? extends Raider> type) {
			this.replacementCounts.merge(type, 1, Integer::sum);
		}
	}
}
