/*
 * Defines a Forge config with three stages (normal, expert, master), each holding a natural-spawn
 * block list, an event-spawn toggle and a raids section. When the config loads or reloads, refresh
 * reads every stage's values, parses them into immutable per-stage snapshots, and builds flags and
 * ID sets that combine all stages. Each result is published through its own volatile field. Static
 * lookups by stage ID read those snapshots, so they return empty defaults until the first load
 * event has been handled or when the stage ID is unknown.
 */
package com.example.progressivespawncontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class SpawnControlConfig {
	public static final ForgeConfigSpec SPEC;

	/**
	 * Filled only by defineStage during static initialization, in definition order, and read by
	 * refresh; it holds the live config handles, not parsed values.
	 */
	private static final Map<String, StageSpec> STAGE_SPECS = new LinkedHashMap<>();
	/**
	 * Replaced wholesale by refresh; the initial empty map makes every stage lookup fall back to
	 * StageSettings.EMPTY.
	 */
	private static volatile Map<String, StageSettings> stageSettings = Map.of();
	/**
	 * These flags let callers skip work cheaply when no stage configures anything; for example,
	 * anyEventSpawnBlocking is true only if some stage has block_event_spawns set and a non-empty
	 * blocked list.
	 */
	private static volatile boolean anyBlockedEntities = false;
	private static volatile boolean anyEventSpawnBlocking = false;
	private static volatile boolean anyRaidSettings = false;
	private static volatile boolean anyRaidBlockedEntities = false;
	/**
	 * Unions across all stages, so the canBlock methods answer "might any stage block this ID"
	 * without knowing the current stage.
	 */
	private static volatile Set<ResourceLocation> allBlockedEntities = Set.of();
	private static volatile Set<ResourceLocation> allEventBlockedEntities = Set.of();
	private static volatile Set<ResourceLocation> allRaidBlockedEntities = Set.of();

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		defineStage(
				builder,
				"normal",
				List.of(
						"born_in_chaos_v1:missioner",
						"minecraft:warden"));
		defineStage(
				builder,
				"expert",
				List.of(
						"born_in_chaos_v1:lifestealer"));
		defineStage(
				builder,
				"master",
				List.of());
		SPEC = builder.build();
	}

	/**
	 * Both handlers delegate to refresh, which ignores events for any other spec.
	 */
	public static void onConfigLoading(ModConfigEvent.Loading event) {
		refresh(event);
	}

	public static void onConfigReloading(ModConfigEvent.Reloading event) {
		refresh(event);
	}

	public static boolean hasAnyBlockedEntities() {
		return anyBlockedEntities;
	}

	public static boolean hasAnyEventSpawnBlocking() {
		return anyEventSpawnBlocking;
	}

	public static boolean hasAnyRaidSettings() {
		return anyRaidSettings;
	}

	public static boolean hasAnyRaidBlockedEntities() {
		return anyRaidBlockedEntities;
	}

	/**
	 * Broad pre-check against the union of all stages; the per-stage answer comes from
	 * blockedEntities(stageId).
	 */
	public static boolean canBlockNaturalEntity(ResourceLocation entityId) {
		return allBlockedEntities.contains(entityId);
	}

	public static boolean canBlockEventEntity(ResourceLocation entityId) {
		return allEventBlockedEntities.contains(entityId);
	}

	public static boolean canBlockRaidEntity(ResourceLocation entityId) {
		return allRaidBlockedEntities.contains(entityId);
	}

	/**
	 * An unknown or not yet loaded stage ID yields an empty set rather than null.
	 */
	public static Set<ResourceLocation> blockedEntities(String stageId) {
		return settings(stageId).blockedEntities();
	}

	public static boolean blocksEventSpawns(String stageId) {
		return settings(stageId).blocksEventSpawns();
	}

	public static List<RaidAddition> raidAdditions(String stageId) {
		return settings(stageId).raidAdditions();
	}

	public static boolean raidAdditionsJoinWave(String stageId) {
		return settings(stageId).raidAdditionsJoinWave();
	}

	public static Set<ResourceLocation> raidBlockedEntities(String stageId) {
		return settings(stageId).raidBlockedEntities();
	}

	/**
	 * Pushes the stage name and then a nested "raids" group, so keys become paths such as
	 * expert.blocked_entities and expert.raids.extra_mobs. The two pops must match the two pushes,
	 * or the next stage would nest inside this one.
	 */
	private static void defineStage(
			ForgeConfigSpec.Builder builder,
			String stageId,
			List<String> blockedDefaults) {
		builder.push(stageId);
		ForgeConfigSpec.ConfigValue<List<? extends String>> blockedEntities = builder
				.comment(
						"Entity IDs excluded from natural spawn candidates during this stage.",
						"Examples: minecraft:zombie, born_in_chaos_v1:missioner.",
						"An empty list [] is valid and blocks nothing.")
				.defineListAllowEmpty("blocked_entities", blockedDefaults, SpawnControlConfig::isEntityId);
		ForgeConfigSpec.BooleanValue blockEventSpawns = builder
				.comment(
						"Also block configured IDs when a mod directly creates them with MobSpawnType.EVENT.",
						"This covers Majrusz's armored mob groups, but can also affect",
						"other mods' scripted EVENT spawns. Disabled by default for compatibility.",
						"Commands, spawn eggs, structures, and spawners are unaffected.")
				.define("block_event_spawns", false);
		builder.push("raids");
		ForgeConfigSpec.ConfigValue<List<? extends String>> raidAdditions = builder
				.comment(
						"Mobs added to raid waves during this stage, whether or not they are",
						"raiders and whether or not they would ever join a raid on their own.",
						"Format: \"<entity_id>;<count>;<first_wave>;<last_wave>\".",
						"Only the ID is required. count defaults to 1, first_wave to 1, and",
						"last_wave to 0, which means \"keep applying to every later wave\".",
						"  \"minecraft:illusioner\"        -> one in every wave",
						"  \"minecraft:witch;3\"           -> three in every wave",
						"  \"minecraft:ravager;1;3\"       -> one in wave 3 and every wave after",
						"  \"minecraft:ravager;1;3;3\"     -> one in wave 3 only, e.g. for a boss",
						"  \"minecraft:witch;;4\"          -> the default count, from wave 4 onwards",
						"count is capped at 64 per entry, and at 128 mobs added per wave across",
						"every entry, so that one config cannot tank the server's tick rate.",
						"IDs belonging to mods that are not installed are skipped. Mobs listed in",
						"this stage's blocked_entities are still blocked here when",
						"block_event_spawns is true.",
						"An empty list [] is valid and adds nothing.")
				.defineListAllowEmpty("extra_mobs", List.of(), SpawnControlConfig::isRaidAddition);
		ForgeConfigSpec.BooleanValue raidAdditionsJoinWave = builder
				.comment(
						"Whether extra mobs that are real raiders become full members of the wave:",
						"they get the raid's Bad Omen buffs, show on the raid bar, and the wave is",
						"not cleared until they die.",
						"When false they spawn with the wave but the raid ignores them, which suits",
						"a bonus boss that should not be able to stall the raid.",
						"Mobs that are not raiders can never be wave members either way; they are",
						"spawned at the wave's spawn point and made persistent.")
				.define("extra_mobs_count_towards_wave", true);
		ForgeConfigSpec.ConfigValue<List<? extends String>> raidBlockedEntities = builder
				.comment(
						"Entity IDs pulled back out of a raid during this stage. Use this for mobs",
						"another mod has already registered as raid participants, to gate that mod's",
						"raid bosses behind a later stage. Blocked participants are removed, and",
						"replacement Raiders are limited to the fixed vanilla population for that wave.",
						"Unblocked vanilla and modded Raiders remain unchanged. The default empty list blocks nothing.",
						"An empty list [] is valid and blocks nothing.")
				.defineListAllowEmpty("blocked_mobs", List.of(), SpawnControlConfig::isEntityId);
		builder.pop();
		builder.pop();
		// Registered after the values are defined, keyed by stageId; refresh iterates this map to
		// read every stage.
		STAGE_SPECS.put(
				stageId,
				new StageSpec(blockedEntities, blockEventSpawns, raidAdditions, raidAdditionsJoinWave,
						raidBlockedEntities));
	}

	/**
	 * Validator for list entries: non-strings fail, a null result from ResourceLocation.m_135820_
	 * fails, and an empty m_135815_() string fails.
	 */
	private static boolean isEntityId(Object value) {
		if (value instanceof String id) {
			ResourceLocation parsed = ResourceLocation.m_135820_(id);
			return parsed != null && !parsed.m_135815_().isEmpty();
		}
		return false;
	}

	/**
	 * Uses the same RaidAddition.parse as parseRaidAdditions, so an entry accepted here is parsed
	 * in the same way again during refresh.
	 */
	private static boolean isRaidAddition(Object value) {
		return value instanceof String entry && RaidAddition.parse(entry) != null;
	}

	private static StageSettings settings(String stageId) {
		return stageSettings.getOrDefault(stageId, StageSettings.EMPTY);
	}

	/**
	 * The identity check makes events for any other config spec return early without touching the
	 * snapshots.
	 */
	private static void refresh(ModConfigEvent event) {
		if (event.getConfig().getSpec() != SPEC) {
			return;
		}
		Map<String, StageSettings> refreshed = new HashMap<>();
		STAGE_SPECS.forEach((stageId, spec) -> refreshed.put(
				stageId,
				new StageSettings(
						parseIds(spec.blockedEntities().get()),
						spec.blockEventSpawns().get(),
						parseRaidAdditions(spec.raidAdditions().get()),
						spec.raidAdditionsJoinWave().get(),
						parseIds(spec.raidBlockedEntities().get()))));
		// An immutable copy is written in a single volatile assignment, so a reader sees either
		// the whole old map or the whole new one.
		stageSettings = Map.copyOf(refreshed);

		boolean blockedEntities = false;
		boolean eventSpawnBlocking = false;
		boolean raidSettings = false;
		boolean raidBlockedEntities = false;
		Set<ResourceLocation> allBlocked = new HashSet<>();
		Set<ResourceLocation> allEventBlocked = new HashSet<>();
		Set<ResourceLocation> allRaidBlocked = new HashSet<>();
		// Worked example: normal blocks minecraft:warden with block_event_spawns false, and expert
		// blocks minecraft:zombie with it true. allBlocked gets both IDs, allEventBlocked gets
		// only zombie, and anyEventSpawnBlocking becomes true.
		for (StageSettings settings : refreshed.values()) {
			blockedEntities |= !settings.blockedEntities().isEmpty();
			eventSpawnBlocking |= settings.blocksEventSpawns() && !settings.blockedEntities().isEmpty();
			// Raid settings count as present if a stage either adds extra mobs or pulls mobs out;
			// the join-wave toggle alone does not set this flag.
			raidSettings |= !settings.raidAdditions().isEmpty() || !settings.raidBlockedEntities().isEmpty();
			raidBlockedEntities |= !settings.raidBlockedEntities().isEmpty();
			allBlocked.addAll(settings.blockedEntities());
			// Only stages with the event toggle on contribute their natural block list to the
			// event set.
			if (settings.blocksEventSpawns()) {
				allEventBlocked.addAll(settings.blockedEntities());
			}
			allRaidBlocked.addAll(settings.raidBlockedEntities());
		}
		anyBlockedEntities = blockedEntities;
		anyEventSpawnBlocking = eventSpawnBlocking;
		anyRaidSettings = raidSettings;
		anyRaidBlockedEntities = raidBlockedEntities;
		allBlockedEntities = Set.copyOf(allBlocked);
		allEventBlockedEntities = Set.copyOf(allEventBlocked);
		allRaidBlockedEntities = Set.copyOf(allRaidBlocked);
	}

	/**
	 * Entries that fail to parse are dropped silently, and duplicate IDs collapse into one; the
	 * result is immutable.
	 */
	private static Set<ResourceLocation> parseIds(List<? extends String> ids) {
		Set<ResourceLocation> parsedIds = new HashSet<>();
		for (String id : ids) {
			ResourceLocation parsed = ResourceLocation.m_135820_(id);
			if (parsed != null) {
				parsedIds.add(parsed);
			}
		}
		return Set.copyOf(parsedIds);
	}

	/**
	 * Keeps the entries' configured order, skipping any that RaidAddition.parse rejects with null.
	 */
	private static List<RaidAddition> parseRaidAdditions(List<? extends String> entries) {
		List<RaidAddition> parsedEntries = new ArrayList<>();
		for (String entry : entries) {
			RaidAddition parsed = RaidAddition.parse(entry);
			if (parsed != null) {
				parsedEntries.add(parsed);
			}
		}
		return List.copyOf(parsedEntries);
	}

	private SpawnControlConfig() {
	}

	/**
	 * Holds the live config handles for one stage; their get() values are read only in refresh.
	 */
	private record StageSpec(
			ForgeConfigSpec.ConfigValue<List<? extends String>> blockedEntities,
			ForgeConfigSpec.BooleanValue blockEventSpawns,
			ForgeConfigSpec.ConfigValue<List<? extends String>> raidAdditions,
			ForgeConfigSpec.BooleanValue raidAdditionsJoinWave,
			ForgeConfigSpec.ConfigValue<List<? extends String>> raidBlockedEntities) {
	}

	/**
	 * Parsed, immutable snapshot of one stage, built by refresh from a StageSpec.
	 */
	private record StageSettings(
			Set<ResourceLocation> blockedEntities,
			boolean blocksEventSpawns,
			List<RaidAddition> raidAdditions,
			boolean raidAdditionsJoinWave,
			Set<ResourceLocation> raidBlockedEntities) {
		/**
		 * Fallback for unknown stages and for lookups before the first load: nothing blocked, no
		 * raid additions, and join-wave false, even though the configured default for that option
		 * is true.
		 */
		static final StageSettings EMPTY = new StageSettings(Set.of(), false, List.of(), false, Set.of());
	}
}
