// Stand-in for Forge: a config registered by a mod, kept in <game dir>/config/<modid>-<type>.toml.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
	public enum Type {
		COMMON
	}

	private final ForgeConfigSpec spec;
	private final String fileName;

	public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
		this.spec = spec;
		this.fileName = modId + "-" + type.name().toLowerCase() + ".toml";
	}

	public ForgeConfigSpec getSpec() {
		return this.spec;
	}

	public String getFileName() {
		return this.fileName;
	}
}
