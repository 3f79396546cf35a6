// Stand-in for Minecraft's ServerLevel: the integrated server's one flat dimension.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    public Iterable<Entity> getAllEntities() {
        // Returns a copy; Minecraft returns a live view.
        return List.copyOf(this.entities);
    }

    public List<ServerPlayer> players() {
        return this.entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
}
