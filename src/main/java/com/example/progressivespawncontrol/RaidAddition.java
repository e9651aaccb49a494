/*
 * Parses one semicolon-separated raid addition entry (id;count;firstWave;lastWave) into a record,
 * or returns null when it is malformed. It then answers whether a wave falls in the entry's range,
 * where a lastWave of zero leaves the range open-ended.
 */
package com.example.progressivespawncontrol;

import net.minecraft.resources.ResourceLocation;

public record RaidAddition(ResourceLocation entityId, int count, int firstWave, int lastWave) {
	private static final int NO_LAST_WAVE = 0;
	private static final int MAX_COUNT = 64;
	private static final int MALFORMED = -1;

	public static RaidAddition parse(String entry) {
		// Limit -1 keeps trailing empty fields, so "a:b;;" gives three fields and the blanks take
		// their defaults.
		String[] fields = entry.split(";", -1);
		ResourceLocation entityId = ResourceLocation.m_135820_(fields[0].trim());

		if (entityId == null || entityId.m_135815_().isEmpty())
			return null;

		int count = readNumber(fields, 1, 1);
		int firstWave = readNumber(fields, 2, 1);
		int lastWave = readNumber(fields, 3, NO_LAST_WAVE);

		// Example: "a:b;3;4;2" is rejected because lastWave 2 is below firstWave 4. A non-number
		// anywhere reads as -1 and fails, since -1 as lastWave is nonzero and below firstWave.
		if (fields.length > 4 || count < 1 || count > MAX_COUNT || firstWave < 1 || lastWave != NO_LAST_WAVE && lastWave < firstWave)
			return null;

		return new RaidAddition(entityId, count, firstWave, lastWave);
	}

	public boolean appliesToWave(int wave) {
		return wave >= this.firstWave && (this.lastWave == NO_LAST_WAVE || wave <= this.lastWave);
	}

	private static int readNumber(String[] fields, int index, int fallback) {
		if (index >= fields.length)
			return fallback;

		String field = fields[index].trim();

		if (field.isEmpty())
			return fallback;

		try {
			return Integer.parseInt(field);
		} catch (NumberFormatException malformed) {
			return MALFORMED;
		}
	}
}
