// Stand-in for Minecraft: a type of entity, registered under its id when it is made.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
	public static final EntityType<Raider> f_20513_ = new EntityType<>("minecraft:pillager", Raider::new, 0.6F, 1.95F);
	public static final EntityType<Raider> f_20493_ = new EntityType<>("minecraft:vindicator", Raider::new, 0.6F, 1.95F);
	public static final EntityType<Raider> f_20568_ = new EntityType<>("minecraft:evoker", Raider::new, 0.6F, 1.95F);
	public static final EntityType<Raider> f_20495_ = new EntityType<>("minecraft:witch", Raider::new, 0.6F, 1.95F);
	public static final EntityType<Raider> f_20518_ = new EntityType<>("minecraft:ravager", Raider::new, 1.95F, 2.2F);

	private final Function<EntityType<T>, T> factory;
	private final float width;
	private final float height;

	public EntityType(String id, Function<EntityType<T>, T> factory, float width, float height) {
		this.factory = factory;
		this.width = width;
		this.height = height;
		ForgeRegistries.ENTITY_TYPES.register(ResourceLocation.m_135820_(id), this);
	}

	public T m_20615_(Level level) {
		return this.factory.apply(this);
	}

	/** The box an entity of this type takes up when it stands at x, y, z. */
	public AABB m_20585_(double x, double y, double z) {
		return new AABB(x - this.width / 2, y, z - this.width / 2, x + this.width / 2, y + this.height, z + this.width / 2);
	}
}
