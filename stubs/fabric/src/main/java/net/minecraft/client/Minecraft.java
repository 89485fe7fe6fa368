// Stand-in for Minecraft's client: one local player joined straight to a server of this process; nothing is drawn or
// played, and what would be is kept for a run to read.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window(427, 240);
    private ServerGamePacketListenerImpl connection;
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Joins the world of a server player of this process (the last world's sounds stop): its level is shown, its payloads come here. */
    public void join(ServerPlayer serverPlayer) {
        soundManager.stop();
        connection = serverPlayer.connection;
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.snapTo(serverPlayer.position(), serverPlayer.getYRot(), serverPlayer.getXRot());
        cameraEntity = player;
        screen = null;
        connection.client = net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking::receive;
    }

    /** The server side of the connection this client joined with. */
    public ServerGamePacketListenerImpl getConnection() {
        return connection;
    }

    /** A client tick: first the server's entity updates, then sounds and the mods' tick listeners. */
    public void tick() {
        level.handleEntityUpdates();
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** A frame: mouse movement turns the view, then the game renderer runs. */
    public void renderFrame() {
        mouseHandler.handleAccumulatedMovement();
        gameRenderer.render(DeltaTracker.ONE, true);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
