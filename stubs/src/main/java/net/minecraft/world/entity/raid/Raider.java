// Stand-in for Minecraft: a mob that can belong to a wave of a raid.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Raider extends Mob {
	Raid raid;
	int wave;
	private boolean canJoinRaid = true;
	private boolean patrolLeader;

	public Raider(EntityType<?> type) {
		super(type);
	}

	public Raid m_37885_() {
		return this.raid;
	}

	public int m_37887_() {
		return this.wave;
	}

	public void m_37897_(boolean canJoinRaid) {
		this.canJoinRaid = canJoinRaid;
	}

	public boolean canJoinRaid() {
		return this.canJoinRaid;
	}

	public void m_33075_(boolean patrolLeader) {
		this.patrolLeader = patrolLeader;
	}

	public boolean isPatrolLeader() {
		return this.patrolLeader;
	}
}
