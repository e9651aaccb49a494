// Stand-in for Minecraft: why a mob is spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
	NATURAL,
	EVENT
}
