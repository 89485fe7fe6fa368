// Example launcher standing in for Fabric Loader and the game's start: reads fabric.mod.json from the classpath,
// applies its mixin configs, creates and calls its entrypoints, then loads the overworld with a survival player
// standing on a stone floor, joins the client to it and ticks.
package stubhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class FabricHost {
    private static boolean modsLoaded;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel overworld;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    private FabricHost() {
        overworld = server.loadLevel(Level.OVERWORLD);
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                overworld.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.randomUUID(), "Pilot"));
        player.snapTo(0.5, 65, 0.5);
        overworld.addFreshEntity(player);
        client.join(player);
    }

    /** Loads the mods once per process, then starts a new server and joins the client to it. */
    public static synchronized FabricHost start() throws Exception {
        if (!modsLoaded) {
            modsLoaded = true;
            loadMods();
        }
        return new FabricHost();
    }

    private static void loadMods() throws Exception {
        // Mods load in classpath order with no dependency checks; Fabric Loader checks declared
        // dependencies before starting any mod.
        for (URL url : Collections.list(FabricHost.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream in = url.openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
            }
            // Each mod must list mixins and both main and client entrypoints, as plain strings;
            // Fabric Loader lets each be left out and also accepts objects there.
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.load(config.getAsString());
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) newInstance(main)).onInitialize();
            }
            for (JsonElement client : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) newInstance(client)).onInitializeClient();
            }
            System.out.println("Loaded mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        }
    }

    private static Object newInstance(JsonElement className) throws Exception {
        return Class.forName(className.getAsString()).getConstructor().newInstance();
    }

    /** Server tick, then client tick and a frame, n times. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.tick();
            client.renderFrame();
        }
    }

    public static void main(String[] args) throws Exception {
        FabricHost host = start();
        host.tick(20);
        System.out.println("Overworld custom spawners: " + ((List<?>) Mixins.get(host.overworld, "customSpawners"))
                .stream().map(s -> s.getClass().getSimpleName()).toList());
        System.out.println("Survival player " + host.player.getName().getString() + " at " + host.player.position()
                + ", health " + host.player.getHealth() + ", after 20 ticks");
    }
}
