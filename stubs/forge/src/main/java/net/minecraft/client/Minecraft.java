// Stand-in for Minecraft 1.20.1's Minecraft client (SRG names): the singleton with player, level, options, window and
// screen; m_91398_ is the client tick and m_91383_ one frame (render events, HUD, screen). No window, GL or sound output.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_;
    public final MouseHandler f_91067_;
    public final KeyboardHandler f_91068_;
    public final Gui f_91065_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public Entity f_91075_;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = ResourceManager.CLASSPATH;
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget;
    private ClientPacketListener connection;
    private float partialTick;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private int reentrantCount;

    public Minecraft(File gameDirectory, int width, int height) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.window = new Window(width, height);
        this.f_91066_ = new Options(this, gameDirectory);
        this.mainRenderTarget = new TextureTarget(width, height, true, f_91002_);
        this.f_91063_ = new GameRenderer(this);
        this.f_91067_ = new MouseHandler(this);
        this.f_91068_ = new KeyboardHandler(this);
        this.f_91065_ = new Gui(this);
    }

    public static Minecraft m_91087_() { return instance; }

    /** Runs the task now on the client thread, or queues it for the next frame when called from a task or another thread. */
    public void m_6937_(Runnable task) {
        if (reentrantCount > 0 || Thread.currentThread() != thread) pendingRunnables.add(task);
        else task.run();
    }

    private void runAllTasks() {
        for (Runnable task; (task = pendingRunnables.poll()) != null; ) {
            reentrantCount++;
            try { task.run(); } finally { reentrantCount--; }
        }
    }

    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public LanguageManager m_91102_() { return languageManager; }
    public SoundManager m_91106_() { return soundManager; }
    public ModelManager m_91304_() { return modelManager; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public RenderTarget m_91385_() { return mainRenderTarget; }
    public ClientPacketListener m_91403_() { return connection; }
    public float m_91296_() { return partialTick; }
    public Entity m_91288_() { return f_91075_; }
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    /** Joins a level as this player, as the login packet does. */
    public void m_91156_(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.f_91075_ = player;
        this.connection = player.f_108617_;
        level.m_104627_(player.m_19879_(), player);
    }

    /** Leaves the level: Forge's LoggingOut, then the client forgets player, level and screen. */
    public void m_91399_() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        soundManager.m_120407_();
        this.f_91074_ = null;
        this.f_91073_ = null;
        this.f_91075_ = null;
        this.connection = null;
        m_91152_(null);
    }

    /** The window changed size: the GUI scale follows and the open screen is laid out again. */
    public void m_5741_() {
        window.m_85378_(window.m_85385_(0, false));
        if (f_91080_ != null) f_91080_.m_6574_(this, window.m_85445_(), window.m_85446_());
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** One client tick (20 a second): ClientTickEvent START, the screen, key bindings, the level's entities and ambient
     *  effects around the player, ClientTickEvent END. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91065_.m_193832_(m_91104_());
        if (f_91074_ != null && f_91080_ == null) m_91279_();
        if (f_91073_ != null && !m_91104_()) {
            f_91073_.m_104804_();
            if (f_91074_ != null) f_91073_.m_104784_(Mth.m_14107_(f_91074_.m_20185_()), Mth.m_14107_(f_91074_.m_20186_()), Mth.m_14107_(f_91074_.m_20189_()));
        }
        soundManager.m_120389_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** handleKeybinds: the queued clicks of the hotbar keys select that slot. */
    public void m_91279_() {
        for (int i = 0; i < 9; i++) while (f_91066_.f_92056_[i].m_90859_()) f_91074_.m_150109_().f_35977_ = i;
    }

    /** One frame at the given partial tick: RenderTickEvent START, level and HUD drawing, RenderTickEvent END. */
    public void m_91383_(float partialTick) {
        this.partialTick = partialTick;
        runAllTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }
}
