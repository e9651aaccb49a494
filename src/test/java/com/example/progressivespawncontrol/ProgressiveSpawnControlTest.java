/*
 * Drives the spawn-control mod end to end: each test writes a TOML config into a fresh game
 * directory, builds an ExampleServer, which loads the mod, then checks results through its text
 * commands or by calling Raid and ForgeEventFactory directly. Natural spawns are judged by the
 * kept and removed candidate lists, event spawns by whether the level accepted the mob, and raids
 * by the per-wave counts, leader and non-member extras that the wave command reports. The game
 * stage lives in a static field shared by all tests, so it is set before each server is built.
 */
package com.example.progressivespawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.majruszsdifficulty.gamestage.GameStage;
import com.majruszsdifficulty.gamestage.GameStageHelper;
import example.ExampleServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraftforge.event.ForgeEventFactory;

/** Each test loads the mod through the stand-in loader of the example server, with a config it writes. */
class ProgressiveSpawnControlTest {
	/** A raider of a mod that makes its own raid participants. */
	private static final EntityType<Raider> BANDIT = new EntityType<>("testmod:bandit", Raider::new, 0.6F, 1.95F);

	/**
	 * JUnit gives each test a new empty directory, so no config file carries over from another
	 * test.
	 */
	@TempDir
	Path gameDir;

	private ExampleServer start(String config) throws Exception {
		// The temporary directory starts empty and Files.writeString does not create parent
		// folders, so the config folder must exist first.
		Files.createDirectories(this.gameDir.resolve("config"));
		Files.writeString(configFile(), config);
		// GameStageHelper keeps the stage in a static field that an earlier test's stage command
		// may have left at expert or nightmare.
		GameStageHelper.setGameStage(new GameStage("normal"));
		// Built only after the file is written, since loading the mod reads that config and, as
		// the tests show, writes a cleaned copy back.
		return new ExampleServer(this.gameDir, Difficulty.NORMAL);
	}

	private Path configFile() {
		return this.gameDir.resolve("config/progressivespawncontrol-common.toml");
	}

	@Test
	void firstLoadWritesTheDefaultsAndActsOnThem() throws Exception {
		// No config is written first, so loading must create the file from its defaults; the stage
		// is reset by hand because start is not used.
		GameStageHelper.setGameStage(new GameStage("normal"));
		ExampleServer server = new ExampleServer(this.gameDir, Difficulty.NORMAL);
		String written = Files.readString(configFile());

		// Every default stage must have both its own table and its raids subtable.
		for (String stage : List.of("normal", "expert", "master"))
			assertTrue(written.contains("[" + stage + "]") && written.contains("[" + stage + ".raids]"), stage);
		assertTrue(written.contains("blocked_entities = [\"born_in_chaos_v1:missioner\", \"minecraft:warden\"]"));
		assertTrue(written.contains("extra_mobs_count_towards_wave = true"));
		// With the defaults on normal, the warden is blocked and the unlisted zombie stays.
		assertEquals("natural: kept [minecraft:zombie], removed [minecraft:warden]", server.run("natural minecraft:zombie minecraft:warden"));
	}

	@Test
	void editedValuesAreReadInvalidEntriesDroppedAndReloadingApplies() throws Exception {
		// "Not An Id" has capitals and spaces, so it does not parse as an id and must be dropped
		// rather than block anything.
		ExampleServer server = start("[normal]\nblocked_entities = [\"minecraft:zombie\", \"Not An Id\", \"minecraft:skeleton\"]\n");

		// Loading rewrites the file without the invalid entry.
		assertFalse(Files.readString(configFile()).contains("Not An Id"));
		// The removed list keeps the candidates' order, so zombie comes before skeleton.
		assertEquals("natural: kept [minecraft:warden], removed [minecraft:zombie, minecraft:skeleton]", server.run("natural minecraft:zombie minecraft:warden minecraft:skeleton"));

		// Writing the file alone changes nothing until the reload command makes the mod read it
		// again.
		Files.writeString(configFile(), "[normal]\nblocked_entities = [\"minecraft:warden\"]\n");
		server.run("reload");
		assertEquals("natural: kept [minecraft:zombie], removed [minecraft:warden]", server.run("natural minecraft:zombie minecraft:warden"));
	}

	@Test
	void naturalSpawnsLoseTheCandidatesBlockedForTheCurrentStage() throws Exception {
		// An empty config falls back to the default lists of each stage.
		ExampleServer server = start("");
		String candidates = "natural minecraft:warden born_in_chaos_v1:missioner born_in_chaos_v1:lifestealer";

		assertEquals("natural: kept [born_in_chaos_v1:lifestealer], removed [minecraft:warden, born_in_chaos_v1:missioner]", server.run(candidates));
		server.run("stage expert");
		// Expert's defaults block the lifestealer instead of the warden and missioner.
		assertEquals("natural: kept [minecraft:warden, born_in_chaos_v1:missioner], removed [born_in_chaos_v1:lifestealer]", server.run(candidates));
		server.run("stage nightmare");
		// Nightmare has no table in the config, so nothing is removed.
		assertEquals("natural: kept [minecraft:warden, born_in_chaos_v1:missioner, born_in_chaos_v1:lifestealer], removed []", server.run(candidates));
	}

	@Test
	void eventSpawnsOfBlockedMobsAreCancelledOnlyWhereTheStageSaysSo() throws Exception {
		// Only normal turns block_event_spawns on; expert lists the warden but leaves that flag
		// unset.
		ExampleServer server = start("[normal]\nblock_event_spawns = true\nblocked_entities = [\"minecraft:warden\", \"minecraft:pillager\"]\n"
				+ "[expert]\nblocked_entities = [\"minecraft:warden\"]\n");

		assertEquals("minecraft:warden was cancelled", server.run("event minecraft:warden"));
		assertEquals("minecraft:zombie spawned", server.run("event minecraft:zombie"));
		assertEquals("minecraft:pillager spawned", server.run("event minecraft:pillager"));

		// Finalizing a NATURAL spawn of the blocked warden is not cancelled, so this blocking
		// covers EVENT spawns; natural ones are filtered as candidates instead.
		Mob natural = ExampleServer.WARDEN.m_20615_(server.level);
		ForgeEventFactory.onFinalizeSpawn(natural, server.level, null, MobSpawnType.NATURAL, null, null);
		assertTrue(server.level.m_47205_(natural));

		server.run("stage expert");
		// On expert event blocking is off, so the warden listed there still spawns.
		assertEquals("minecraft:warden spawned", server.run("event minecraft:warden"));
	}

	@Test
	void blockedRaidersAreReplacedAndTheLeaderRolePasses() throws Exception {
		ExampleServer server = start("[normal.raids]\nblocked_mobs = [\"minecraft:pillager\", \"minecraft:vindicator\"]\nextra_mobs = [\"minecraft:witch;1\"]\n");

		// Every member of wave 1 is a blocked pillager, so the first unblocked type of the fallback list comes instead;
		// the extra witch is not part of the vanilla wave, so it neither takes a replacement's room nor is chosen.
		assertEquals("wave 1: 4 minecraft:evoker, 1 minecraft:witch; leader minecraft:evoker; others none", server.run("wave"));
		// The leader role passes to the first replacement, which must also carry the patrol-leader
		// flag.
		assertTrue(server.raid.m_37750_(1).isPatrolLeader());
		// Each replaced pillager is discarded and has left the raid.
		assertTrue(server.level.entities().stream().filter(entity -> entity.m_6095_() == EntityType.f_20513_).allMatch(entity -> entity.m_213877_() && ((Raider) entity).m_37885_() == null));
		// Wave 2 of the table has 3 pillagers and 2 vindicators, all blocked, so 5 evokers come;
		// the witch entry sets no last wave, so it comes again.
		assertEquals("wave 2: 5 minecraft:evoker, 1 minecraft:witch; leader minecraft:evoker; others none", server.run("wave"));
	}

	@Test
	void replacementsStopAtTheVanillaSizeOfTheWave() throws Exception {
		// Only the bandit is blocked; the four vanilla pillagers of wave 1 are not.
		ExampleServer server = start("[normal.raids]\nblocked_mobs = [\"testmod:bandit\"]\n");
		Raid raid = server.level.startRaid(ExampleServer.VILLAGE);

		raid.spawnNextWave(ExampleServer.OUTSKIRTS);
		// Two bandits join wave 1 by hand on top of its vanilla size of 4, so they are dropped and
		// nothing replaces them.
		for (int joined = 0; joined < 2; joined++)
			raid.m_37713_(1, BANDIT.m_20615_(server.level), ExampleServer.OUTSKIRTS, false);
		// One tick lets the server's queued tasks run before the wave is checked.
		server.server.tick();

		assertEquals(List.of(EntityType.f_20513_), raid.members(1).stream().map(Entity::m_6095_).distinct().toList());
		assertEquals(4, raid.members(1).size());
	}

	@Test
	void replacementsPreferMinecraftTypesThenTheLeastReplacedOfTheMostSeen() throws Exception {
		ExampleServer server = start("[normal.raids]\nblocked_mobs = [\"minecraft:evoker\", \"minecraft:ravager\"]\n");

		// Wave 5 has 4 pillagers, 4 vindicators, an evoker and a ravager: the first replacement is a
		// pillager, whose score then halves, so the second is a vindicator.
		for (int wave = 1; wave < 5; wave++)
			server.run("wave");
		// The leader is a pillager because pillagers are the first type the wave spawns and they
		// are not blocked.
		assertEquals("wave 5: 5 minecraft:pillager, 5 minecraft:vindicator; leader minecraft:pillager; others none", server.run("wave"));

		// Wave 3 has 3 pillagers and a ravager; four bandits seen would outscore the pillagers, but
		// minecraft types come first.
		Raid raid = server.level.startRaid(ExampleServer.VILLAGE);
		for (int wave = 1; wave <= 3; wave++)
			raid.spawnNextWave(ExampleServer.OUTSKIRTS);
		for (int joined = 0; joined < 4; joined++)
			raid.m_37713_(3, BANDIT.m_20615_(server.level), ExampleServer.OUTSKIRTS, false);
		server.server.tick();

		// The 3 vanilla pillagers plus the one that replaced the ravager make 4.
		assertEquals(4, raid.members(3).stream().filter(raider -> raider.m_6095_() == EntityType.f_20513_).count());
	}

	@Test
	void blockedMobsSpawningNearARaidAreCancelled() throws Exception {
		ExampleServer server = start("[normal.raids]\nblocked_mobs = [\"minecraft:zombie\", \"minecraft:pillager\"]\n");

		// With no raid running, the zombie is not blocked, since only the raids table lists it.
		assertEquals("minecraft:zombie spawned", server.run("event minecraft:zombie"));

		Raid raid = server.level.startRaid(ExampleServer.VILLAGE);
		assertEquals("minecraft:zombie was cancelled", server.run("event minecraft:zombie"));
		assertEquals("minecraft:pillager was cancelled", server.run("event minecraft:pillager"));

		Mob far = ExampleServer.ZOMBIE.m_20615_(server.level);
		// At x 500 the zombie is far from the raid at the village, so its blocked type does not
		// matter there.
		far.m_7678_(500, 64, 0, 0, 0);
		ForgeEventFactory.onFinalizeSpawn(far, server.level, null, MobSpawnType.EVENT, null, null);
		assertTrue(server.level.m_47205_(far));

		// A stopped raid no longer blocks spawns near it.
		raid.stop();
		assertEquals("minecraft:zombie spawned", server.run("event minecraft:zombie"));
	}

	@Test
	void extrasComeWithTheWavesTheirEntryCovers() throws Exception {
		ExampleServer server = start("[normal]\nblock_event_spawns = true\nblocked_entities = [\"minecraft:evoker\"]\n[normal.raids]\n"
				+ "extra_mobs = [\"minecraft:witch;2;2\", \"minecraft:zombie;1;1;1\", \"othermod:golem;3\", \"minecraft:evoker\"]\n");

		// Wave 1 gets only the zombie extra: the witch entry covers wave 2 alone, no golem
		// appears, and the evoker entry adds nothing while normal blocks evokers for event spawns;
		// the zombie is no raider, so it is listed under others.
		assertEquals("wave 1: 4 minecraft:pillager; leader minecraft:pillager; others 1 minecraft:zombie", server.run("wave"));
		assertTrue(server.level.entities().stream().filter(entity -> entity.m_6095_() == ExampleServer.ZOMBIE).allMatch(zombie -> ((Mob) zombie).isPersistent()));
		// Wave 2 has its vanilla 3 pillagers and 2 vindicators plus both witches, which count as
		// members; the zombie entry ends at wave 1.
		assertEquals("wave 2: 3 minecraft:pillager, 2 minecraft:vindicator, 2 minecraft:witch; leader minecraft:pillager; others none", server.run("wave"));
	}

	@Test
	void extrasThatDoNotCountTowardsTheWaveComeAsPersistentNonMembersUpTo128AndBlockedOnesAreSkipped() throws Exception {
		ExampleServer server = start("[normal.raids]\nextra_mobs_count_towards_wave = false\nblocked_mobs = [\"minecraft:ravager\"]\n"
				+ "extra_mobs = [\"minecraft:ravager;5\", \"minecraft:witch;64\", \"minecraft:evoker;63\", \"minecraft:vindicator;2\"]\n");

		// The blocked ravager entry is skipped, then 64 witches and 63 evokers make 127, so only 1
		// of the 2 vindicators fits under the cap of 128 extras; others are listed alphabetically.
		assertEquals("wave 1: 4 minecraft:pillager; leader minecraft:pillager; others 63 minecraft:evoker, 1 minecraft:vindicator, 64 minecraft:witch", server.run("wave"));
		for (Entity entity : server.level.entities())
			if (entity.m_6095_() != EntityType.f_20513_) {
				Raider extra = (Raider) entity;
				// Every non-pillager here is an extra: kept from despawning, barred from joining
				// the raid and tied to none.
				assertTrue(extra.isPersistent() && !extra.canJoinRaid());
				assertNull(extra.m_37885_());
			}
	}
}
