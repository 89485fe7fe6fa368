// The Forge part's example start on the stand-in host (stubs/forge): does the host's part and no more. It loads the mod
// as Forge would (ModLoader), posts the lifecycle events the mod listens to, creates the client (Minecraft with a
// LocalPlayer in a ClientLevel) and the server (a ServerLevel with the matching ServerPlayer standing on a floor), joins
// them and ticks both. Tests call start() for the same set-up.
package stubhost;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ForgeHost {
    /** The floor is stone at this height; players stand on it. */
    public static final int FLOOR_Y = 63;
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");
    private static Minecraft client;
    private static List<ModLoader.LoadedMod> mods;

    public final Minecraft minecraft;
    public final ClientLevel clientLevel;
    public final LocalPlayer player;
    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;

    private ForgeHost(Minecraft minecraft, MinecraftServer server) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverLevel = server.m_129783_();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        floor(serverLevel);
        this.serverPlayer = new ServerPlayer(server, serverLevel, PROFILE);
        this.clientLevel = new ClientLevel(Level.f_46428_);
        floor(clientLevel);
        this.player = new LocalPlayer(minecraft, clientLevel, new ClientPacketListener(minecraft, PROFILE));
        serverPlayer.m_6034_(0.5, FLOOR_Y + 1, 0.5);
        player.m_6034_(0.5, FLOOR_Y + 1, 0.5);
        // The client is in its level before the server places the player, as the login packet comes first.
        minecraft.m_91156_(clientLevel, player);
        // What the server sends this player (entities it sees, teleports) reaches the client's packet listener.
        serverPlayer.f_8906_.clientSink = packet -> handleOnClient(packet, player.f_108617_);
        server.m_6846_().placeNewPlayer(serverPlayer);
    }

    /**
     * A server and the client's level with the player joined to both. The client and the mods are created and set up
     * once per run, as a game starts once; each call makes a new server, client level and player.
     */
    public static synchronized ForgeHost start() {
        if (client == null) {
            client = new Minecraft(FMLPaths.GAMEDIR.get().toFile(), 854, 480);
            mods = loadMods(client);
        }
        return new ForgeHost(client, new MinecraftServer());
    }

    private static List<ModLoader.LoadedMod> loadMods(Minecraft minecraft) {
        List<ModLoader.LoadedMod> loaded;
        try {
            loaded = ModLoader.loadMods();
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        ForgeRegistries.all().forEach(registry -> postToMods(loaded, new RegisterEvent(registry)));
        postToMods(loaded, new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        postToMods(loaded, new RegisterKeyMappingsEvent(minecraft.f_91066_));
        postToMods(loaded, new EntityRenderersEvent.RegisterRenderers());
        postToMods(loaded, new FMLCommonSetupEvent());
        postToMods(loaded, new FMLClientSetupEvent());
        postToMods(loaded, new RegisterShadersEvent(minecraft.m_91098_()));
        return loaded;
    }

    @SuppressWarnings("unchecked")
    private static void handleOnClient(Packet<?> packet, ClientGamePacketListener listener) {
        ((Packet<ClientGamePacketListener>) packet).m_5797_(listener);
    }

    private static void postToMods(List<ModLoader.LoadedMod> loaded, Event event) {
        loaded.forEach(mod -> mod.context().getModEventBus().post(event));
    }

    private static void floor(Level level) {
        BlockState stone = Blocks.f_50069_.m_49966_();
        for (int x = -16; x < 16; x++)
            for (int z = -16; z < 16; z++) level.m_46597_(new BlockPos(x, FLOOR_Y, z), stone);
    }

    /** One game tick: the server's, then the client's and one frame. */
    public void tick() {
        server.m_5705_(() -> true);
        minecraft.m_91398_();
        minecraft.m_91383_(1.0f);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The player leaves: the client logs out, the server removes the player, the server stops. */
    public void stop() {
        minecraft.m_91399_();
        server.m_6846_().remove(serverPlayer);
        ServerLifecycleHooks.handleServerStopped(server);
    }

    public static void main(String[] args) {
        ForgeHost host = start();
        for (ModLoader.LoadedMod mod : mods)
            System.out.println("mod " + mod.modId() + " constructed: " + mod.instance().getClass().getName() + ", "
                    + mod.subscribers().size() + " event subscriber classes registered");
        NetworkRegistry.channels().forEach((name, channel) ->
                System.out.println("network channel " + name + " registered with " + channel.messageCount() + " messages"));
        host.tick(40);
        System.out.printf("server: %d ticks; player %s at (%.1f, %.1f, %.1f) on the floor: %b%n", host.server.m_129921_(),
                host.serverPlayer.m_7755_().getString(), host.serverPlayer.m_20185_(), host.serverPlayer.m_20186_(),
                host.serverPlayer.m_20189_(), onFloor(host.serverPlayer));
        System.out.printf("client: %d ticks of the local player %s at (%.1f, %.1f, %.1f) on the floor: %b%n", host.player.f_19797_,
                host.player.m_7755_().getString(), host.player.m_20185_(), host.player.m_20186_(), host.player.m_20189_(),
                onFloor(host.player));
        host.stop();
    }

    private static boolean onFloor(Entity entity) {
        return !entity.m_9236_().m_8055_(entity.m_20183_().m_7495_()).m_60795_();
    }
}
