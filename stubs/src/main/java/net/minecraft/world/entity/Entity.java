// Stand-in for Minecraft's Entity: position, size, rotation, NBT and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private Vec3 position = new Vec3(0, 0, 0);
    private EntityDimensions dimensions;
    private AABB bb;
    private float yRot;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        setPos(0, 0, 0);
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /**
     * Writes only the subclass data; Minecraft also saves position, UUID and Forge's persistent
     * data.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        addAdditionalSaveData(tag);
        return tag;
    }

    /**
     * Reads only the subclass data; Minecraft also restores position and UUID.
     */
    public void load(CompoundTag tag) {
        readAdditionalSaveData(tag);
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public CompoundTag getPersistentData() {
        return this.persistentData;
    }

    /**
     * Always true; Minecraft's is false once the entity is removed.
     */
    public boolean isAlive() {
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(Pose.STANDING);
        this.bb = this.dimensions.makeBoundingBox(this.position);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.dimensions.makeBoundingBox(this.position);
    }

    public void moveTo(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public float getEyeHeight() {
        return this.dimensions.height * 0.85F;
    }

    public Vec3 getEyePosition() {
        return this.position.add(0, getEyeHeight(), 0);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The unit vector the entity looks along, level with the ground; yaw 0 looks towards +Z. */
    public Vec3 getLookAngle() {
        // Pitch is not tracked; Minecraft's vector tilts with it.
        double yaw = Math.toRadians(this.yRot);
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    public double distanceToSqr(Vec3 pos) {
        return this.position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }
}
