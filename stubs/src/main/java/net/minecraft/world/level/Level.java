// Stand-in for Minecraft: a level of the world; ServerLevel holds the server's side of it.
package net.minecraft.world.level;

public abstract class Level {
}
