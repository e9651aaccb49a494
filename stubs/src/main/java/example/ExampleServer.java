// Stand-in for Forge and the game server: the mod's start here. It loads the mod and drives it from typed commands.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.example.progressivespawncontrol.ProgressiveSpawnControl;
import com.majruszsdifficulty.gamestage.GameStage;
import com.majruszsdifficulty.gamestage.GameStageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public class ExampleServer {
	/** The village's centre, on the ground of the flat level. */
	public static final BlockPos VILLAGE = new BlockPos(0, 64, 0);
	/** Where event spawns and raid waves come, some 20 blocks from the village centre. */
	public static final BlockPos OUTSKIRTS = VILLAGE.m_7918_(20, 0, 0);
	public static final EntityType<Mob> ZOMBIE = new EntityType<>("minecraft:zombie", Mob::new, 0.6F, 1.95F);
	public static final EntityType<Mob> SKELETON = new EntityType<>("minecraft:skeleton", Mob::new, 0.6F, 1.99F);
	public static final EntityType<Mob> WARDEN = new EntityType<>("minecraft:warden", Mob::new, 0.9F, 2.9F);
	public static final EntityType<Mob> MISSIONER = new EntityType<>("born_in_chaos_v1:missioner", Mob::new, 0.6F, 1.95F);
	public static final EntityType<Mob> LIFESTEALER = new EntityType<>("born_in_chaos_v1:lifestealer", Mob::new, 0.6F, 1.95F);
	private static final String USAGE = "commands: stage <id> | natural <entity id>... | event <entity id> | wave | reload";

	public final MinecraftServer server = new MinecraftServer();
	public final ServerLevel level;
	public final FMLJavaModLoadingContext mod;
	public Raid raid;

	/** Makes the level and loads the mod as Forge would, with its config in gameDir/config. */
	public ExampleServer(Path gameDir, Difficulty difficulty) throws ReflectiveOperationException, IOException {
		this.level = new ServerLevel(this.server, difficulty, VILLAGE.m_123342_());
		this.mod = FMLJavaModLoadingContext.load(ProgressiveSpawnControl.class, gameDir);
	}

	public static void main(String[] args) throws Exception {
		Difficulty difficulty = Difficulty.valueOf(args.length > 0 ? args[0].toUpperCase(Locale.ROOT) : "NORMAL");
		ExampleServer host = new ExampleServer(Path.of("run"), difficulty);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

		System.out.println("loaded " + ProgressiveSpawnControl.MOD_ID + " on " + difficulty + "; " + USAGE);

		for (String line = input.readLine(); line != null; line = input.readLine())
			System.out.println(host.run(line));
	}

	/** Runs one command and returns its result line. */
	public String run(String line) throws IOException {
		String[] words = line.trim().split("\\s+");

		switch (words[0]) {
			case "stage":
				if (words.length != 2)
					break;
				GameStageHelper.setGameStage(new GameStage(words[1]));
				return "stage " + words[1];
			case "natural":
				List<MobSpawnSettings.SpawnerData> candidates = new ArrayList<>();
				for (int index = 1; index < words.length; index++) {
					EntityType<?> type = type(words[index]);
					if (type == null)
						return "unknown entity " + words[index];
					candidates.add(new MobSpawnSettings.SpawnerData(type));
				}
				// The typed candidates go straight into PotentialSpawns at the village centre,
				// whereas the game posts this event during natural spawning with the mob list of
				// the biome there.
				LevelEvent.PotentialSpawns event = new LevelEvent.PotentialSpawns(this.level, VILLAGE, candidates);
				MinecraftForge.EVENT_BUS.post(event);
				List<String> kept = event.getSpawnerDataList().stream().map(data -> id(data.f_48404_)).toList();
				List<String> removed = candidates.stream().map(data -> id(data.f_48404_)).filter(id -> !kept.contains(id)).toList();
				return "natural: kept " + kept + ", removed " + removed;
			case "event":
				if (words.length != 2)
					break;
				EntityType<?> type = type(words[1]);
				if (type == null)
					return "unknown entity " + words[1];
				Mob mob = (Mob) type.m_20615_(this.level);
				mob.m_7678_(OUTSKIRTS.m_123341_() + 0.5, OUTSKIRTS.m_123342_(), OUTSKIRTS.m_123343_() + 0.5, 0.0F, 0.0F);
				ForgeEventFactory.onFinalizeSpawn(mob, this.level, this.level.m_6436_(OUTSKIRTS), MobSpawnType.EVENT, null, null);
				return words[1] + (this.level.m_47205_(mob) ? " spawned" : " was cancelled");
			case "wave":
				return wave();
			case "reload":
				this.mod.reload();
				return "config reloaded";
		}

		return USAGE;
	}

	/** Starts a raid at the village when none is going, spawns its next wave and runs a few ticks. */
	private String wave() {
		if (this.raid == null || this.raid.m_37762_() || this.raid.m_37706_() || this.raid.m_37771_() >= this.raid.m_37724_(this.level.m_46791_()))
			this.raid = this.level.startRaid(VILLAGE);

		int known = this.level.entities().size();

		this.raid.spawnNextWave(OUTSKIRTS);

		for (int tick = 0; tick < 5; tick++)
			this.server.tick();

		int wave = this.raid.m_37771_();
		List<Entity> added = this.level.entities().subList(known, this.level.entities().size());
		Entity leader = this.raid.m_37750_(wave);

		return "wave " + wave + ": " + count(this.raid.members(wave).stream())
				+ "; leader " + (leader == null ? "none" : id(leader.m_6095_()))
				+ "; others " + count(added.stream().filter(entity -> !this.raid.members(wave).contains(entity)));
	}

	private static EntityType<?> type(String id) {
		ResourceLocation key = ResourceLocation.m_135820_(id);
		return key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key);
	}

	private static String id(EntityType<?> type) {
		return ForgeRegistries.ENTITY_TYPES.getKey(type).toString();
	}

	/** Counts the entities that are still there by type, as "4 minecraft:pillager, 1 minecraft:witch". */
	private static String count(Stream<? extends Entity> entities) {
		Map<String, Long> counts = entities.filter(entity -> !entity.m_213877_())
				.collect(Collectors.groupingBy(entity -> id(entity.m_6095_()), TreeMap::new, Collectors.counting()));
		return counts.isEmpty() ? "none" : counts.entrySet().stream().map(entry -> entry.getValue() + " " + entry.getKey()).collect(Collectors.joining(", "));
	}
}
