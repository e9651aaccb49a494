/*
 * Checks RaidAddition.parse on "id;count;first wave;last wave" entries: spaces are trimmed,
 * omitted or blank fields default to count 1, first wave 1 and last wave 0, and a malformed entry
 * gives null instead of throwing.
 */
package com.example.progressivespawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;

class RaidAdditionTest {
	@Test
	void missingAndEmptyFieldsTakeTheirDefaults() {
		assertEquals(new RaidAddition(new ResourceLocation("minecraft", "witch"), 1, 1, 0), RaidAddition.parse("minecraft:witch"));
		assertEquals(new RaidAddition(new ResourceLocation("minecraft", "ravager"), 1, 4, 0), RaidAddition.parse(" minecraft:ravager ;; 4 ;"));
		assertEquals(new RaidAddition(new ResourceLocation("minecraft", "evoker"), 64, 3, 3), RaidAddition.parse("minecraft:evoker;64;3;3"));
	}

	@Test
	void malformedEntriesAreRejected() {
		// A last wave of 0 is accepted with any first wave, as the " minecraft:ravager ;; 4 ;"
		// case shows, but a nonzero last wave below the first is not.
		assertNull(RaidAddition.parse("minecraft:witch;1;1;1;1"), "a fifth field");
		assertNull(RaidAddition.parse("minecraft:witch;two"), "an unreadable count");
		assertNull(RaidAddition.parse("minecraft:witch;1;1;x"), "an unreadable last wave");
		assertNull(RaidAddition.parse("minecraft:witch;65"), "a count over 64");
		assertNull(RaidAddition.parse("minecraft:witch;1;3;2"), "a last wave before the first");
		assertNull(RaidAddition.parse("minecraft:;1"), "an empty path");
		// Capitals break the id rules, so the whole entry is rejected.
		assertNull(RaidAddition.parse("Minecraft:Witch"), "an invalid id");
	}
}
