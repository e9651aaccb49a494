// Stand-in for Minecraft: the mobs a biome can spawn.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
	public static class SpawnerData {
		public final EntityType<?> f_48404_;

		public SpawnerData(EntityType<?> type) {
			this.f_48404_ = type;
		}
	}
}
