// Stand-in for Majrusz's Difficulty: holds the world's game stage, which starts at normal and which the host sets.
package com.majruszsdifficulty.gamestage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class GameStageHelper {
	private static GameStage stage = new GameStage("normal");

	public static GameStage determineGameStage(ServerLevel level, Vec3 position) {
		return stage;
	}

	public static void setGameStage(GameStage stage) {
		GameStageHelper.stage = stage;
	}
}
