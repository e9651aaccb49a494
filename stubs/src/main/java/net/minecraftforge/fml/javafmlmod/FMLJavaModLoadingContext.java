// Stand-in for Forge: the loader of a Java mod and the context it hands to the mod's constructor.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class FMLJavaModLoadingContext {
	private final String modId;
	private final Path configDir;
	private final EventBus modEventBus = new EventBus();
	private final List<ModConfig> configs = new ArrayList<>();

	private FMLJavaModLoadingContext(String modId, Path configDir) {
		this.modId = modId;
		this.configDir = configDir;
	}

	/**
	 * Loads a mod as Forge does: its @Mod id must be declared by a META-INF/mods.toml on the class
	 * path; its constructor gets the context; then each config it registered is loaded from
	 * <gameDir>/config and Loading is posted on the mod bus.
	 */
	public static FMLJavaModLoadingContext load(Class<?> modClass, Path gameDir) throws ReflectiveOperationException, IOException {
		String modId = modClass.getAnnotation(Mod.class).value();
		boolean declared = false;

		for (URL modsToml : Collections.list(modClass.getClassLoader().getResources("META-INF/mods.toml")))
			for (Config mod : new TomlParser().parse(modsToml).<List<Config>>getOrElse("mods", List.of()))
				declared |= modId.equals(mod.get("modId"));

		if (!declared)
			throw new IllegalStateException("No META-INF/mods.toml declares the mod " + modId);

		FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, gameDir.resolve("config"));
		modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
		context.loadConfigs(ModConfigEvent.Loading::new);
		return context;
	}

	/** Reads each config file again and posts Reloading. */
	public void reload() throws IOException {
		loadConfigs(ModConfigEvent.Reloading::new);
	}

	public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
		this.configs.add(new ModConfig(type, spec, this.modId));
	}

	public EventBus getModEventBus() {
		return this.modEventBus;
	}

	private void loadConfigs(Function<ModConfig, ModConfigEvent> event) throws IOException {
		Files.createDirectories(this.configDir);

		for (ModConfig config : this.configs) {
			config.getSpec().load(this.configDir.resolve(config.getFileName()));
			this.modEventBus.post(event.apply(config));
		}
	}
}
