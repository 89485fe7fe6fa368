// Stand-in for Minecraft's server: loads levels (firing Fabric's LOAD), ticks them, then fires END_SERVER_TICK;
// tasks run at once, as everything here runs on one thread.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import stubhost.Mixins;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public ServerLevel loadLevel(ResourceKey<Level> dimension) {
        ServerLevel level = Mixins.create(ServerLevel.class, this, dimension);
        levels.put(dimension, level);
        ServerLevelEvents.LOAD.invoker().onLevelLoad(this, level);
        return level;
    }

    public void tickServer() {
        levels.values().forEach(ServerLevel::tick);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void execute(Runnable task) {
        task.run();
    }
}
