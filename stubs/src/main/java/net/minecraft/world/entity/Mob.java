// Stand-in for Minecraft's Mob: an entity that can be leashed.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends Entity {
    private Entity leashHolder;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setLeashedTo(Entity holder, boolean broadcastPacket) {
        // broadcastPacket is ignored; the game sends a leash packet when it is true.
        leashHolder = holder;
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    @Override
    public String toString() {
        return super.toString() + (leashHolder == null ? "" : ", leashed to " + leashHolder.getType() + " '" + leashHolder.getName().getString() + "'");
    }
}
