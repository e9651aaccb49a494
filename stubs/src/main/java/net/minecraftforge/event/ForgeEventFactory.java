// Stand-in for Forge: posts FinalizeSpawn for a mob about to be spawned and marks the mob when its spawn was cancelled.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ForgeEventFactory {
	/** The last two arguments, spawn group data and an NBT tag, are handed on only. */
	public static void onFinalizeSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, Object spawnData, Object spawnTag) {
		MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, spawnType);

		MinecraftForge.EVENT_BUS.post(event);

		if (event.isSpawnCancelled())
			mob.cancelSpawn();
	}
}
