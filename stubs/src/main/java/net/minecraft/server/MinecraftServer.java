// Stand-in for Minecraft: the server's tick count and its queue of tasks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
	private final List<TickTask> tasks = new ArrayList<>();
	private int tickCount;

	public int m_129921_() {
		return this.tickCount;
	}

	public void m_6937_(TickTask task) {
		this.tasks.add(task);
	}

	/** Advances the tick count and runs the tasks whose tick has come; tasks they queue wait for a later tick. */
	public void tick() {
		this.tickCount++;
		List<TickTask> due = this.tasks.stream().filter(task -> task.tick() <= this.tickCount).toList();

		this.tasks.removeAll(due);
		due.forEach(task -> task.runnable().run());
	}
}
