/*
 * Filters spawns by the game stage at the spawn position through two Forge handlers, one editing
 * the natural spawn candidate list and one cancelling FinalizeSpawn for event spawns. Both run
 * config-only checks first and compute the stage only when something could match.
 */
package com.example.progressivespawncontrol;

import com.majruszsdifficulty.gamestage.GameStage;
import com.majruszsdifficulty.gamestage.GameStageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Removes blocked natural spawn candidates and cancels blocked event spawns
 * according to the current game stage. Raid waves are handled in
 * {@link RaidControl}.
 */
public final class SpawnControl {
	/**
	 * LOWEST priority runs after the other handlers, so candidates they add are filtered too.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
		if (!SpawnControlConfig.hasAnyBlockedEntities() || !(event.getLevel() instanceof ServerLevel level))
			return;

		List<MobSpawnSettings.SpawnerData> candidates = event.getSpawnerDataList();

		if (candidates.isEmpty())
			return;

		// A first pass avoids the stage lookup when no candidate passes canBlockNaturalEntity.
		boolean hasPossibleMatch = false;

		for (MobSpawnSettings.SpawnerData candidate : candidates) {
			ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(candidate.f_48404_);

			if (entityId != null && SpawnControlConfig.canBlockNaturalEntity(entityId)) {
				hasPossibleMatch = true;
				break;
			}
		}

		if (!hasPossibleMatch)
			return;

		GameStage stage = GameStageHelper.determineGameStage(level, Vec3.m_82512_(event.getPos()));
		Set<ResourceLocation> blocked = SpawnControlConfig.blockedEntities(stage.getId());

		if (blocked.isEmpty())
			return;

		// Matches are collected during the indexed loop and removed afterwards, so the list is not
		// changed while being read. The removal list is allocated only on the first match.
		List<MobSpawnSettings.SpawnerData> removals = null;

		for (int index = 0; index < candidates.size(); index++) {
			MobSpawnSettings.SpawnerData candidate = candidates.get(index);
			ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(candidate.f_48404_);

			if (entityId == null || !blocked.contains(entityId))
				continue;

			if (removals == null)
				removals = new ArrayList<>(2);

			removals.add(candidate);
		}

		if (removals == null)
			return;

		for (MobSpawnSettings.SpawnerData removal : removals)
			event.removeSpawnerData(removal);
	}

	@SubscribeEvent
	public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
		// Only EVENT spawns are handled here; natural spawns are filtered through the candidate
		// list above.
		if (event.getSpawnType() != MobSpawnType.EVENT || !SpawnControlConfig.hasAnyEventSpawnBlocking())
			return;

		if (!(event.getLevel() instanceof ServerLevel level))
			return;

		Mob mob = event.getEntity();

		if (mob instanceof Raider)
			return; // Raid waves have a dedicated gate in RaidControl.

		ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());

		if (entityId == null || !SpawnControlConfig.canBlockEventEntity(entityId))
			return;

		// The stage is read at the mob's own coordinates, and blocking needs both the stage's
		// event-spawn flag and a blocked-list match.
		GameStage stage = GameStageHelper.determineGameStage(level, new Vec3(event.getX(), event.getY(), event.getZ()));
		String stageId = stage.getId();

		if (!SpawnControlConfig.blocksEventSpawns(stageId))
			return;

		if (SpawnControlConfig.blockedEntities(stageId).contains(entityId))
			event.setSpawnCancelled(true);
	}

	private SpawnControl() {}
}
