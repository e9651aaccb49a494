// Stand-in for Forge: listener priorities, earlier constants run first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
	NORMAL,
	LOWEST
}
