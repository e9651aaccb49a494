// Stand-in for Majrusz's Difficulty: a game stage such as normal, expert or master.
package com.majruszsdifficulty.gamestage;

public class GameStage {
	private final String id;

	public GameStage(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}
}
