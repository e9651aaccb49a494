// Stand-in for Minecraft: work queued on the server for a given tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable runnable) {
}
