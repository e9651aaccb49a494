// Stand-in for Forge: the registries that map ids to the game's and installed mods' entity types.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
	public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>();

	public static class Registry<V> {
		private final Map<ResourceLocation, V> values = new HashMap<>();
		private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

		public void register(ResourceLocation id, V value) {
			this.values.put(id, value);
			this.keys.put(value, id);
		}

		public ResourceLocation getKey(V value) {
			return this.keys.get(value);
		}

		public boolean containsKey(ResourceLocation id) {
			return this.values.containsKey(id);
		}

		/**
		 * An unknown id gives null in this stub, while Forge's entity type registry gives its
		 * default entry instead.
		 */
		public V getValue(ResourceLocation id) {
			return this.values.get(id);
		}
	}
}
