/*
 * Mod entry point: it registers the common config spec and its load and reload listeners on the
 * mod event bus, then hands the spawn handlers of SpawnControl and RaidControl to the Forge event
 * bus.
 */
package com.example.progressivespawncontrol;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ProgressiveSpawnControl.MOD_ID)
public final class ProgressiveSpawnControl {
	public static final String MOD_ID = "progressivespawncontrol";

	public ProgressiveSpawnControl(FMLJavaModLoadingContext context) {
		context.registerConfig(ModConfig.Type.COMMON, SpawnControlConfig.SPEC);
		context.getModEventBus().addListener(SpawnControlConfig::onConfigLoading);
		context.getModEventBus().addListener(SpawnControlConfig::onConfigReloading);
		// Registering a Class object subscribes its static @SubscribeEvent methods, so neither
		// handler class is ever instantiated.
		MinecraftForge.EVENT_BUS.register(SpawnControl.class);
		MinecraftForge.EVENT_BUS.register(RaidControl.class);
	}
}
