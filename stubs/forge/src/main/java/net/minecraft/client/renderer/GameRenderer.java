// Stand-in for Minecraft 1.20.1's GameRenderer (SRG names): one frame = camera set-up with Forge's viewport events, the
// level's render stages, the hand, then the HUD overlays and the open screen into a GuiGraphics that records the text.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/**
 * Posts a single RenderHandEvent, for the main hand with no equip or swing progress, and draws no
 * hand, where the game posts one for each hand it renders.
 */
public class GameRenderer {
    final Minecraft f_109059_;
    private final Camera f_109054_ = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final LightTexture lightTexture = new LightTexture();
    private GuiGraphics lastGui;
    private double fov = 70.0;

    public GameRenderer(Minecraft minecraft) { this.f_109059_ = minecraft; }

    /** Vanilla's position-colour and position-tex shaders: none are loaded here. */
    public static ShaderInstance m_172811_() { return null; }
    public static ShaderInstance m_172817_() { return null; }
    /** The render types' shaders: solid, cutout-mipped, cutout, translucent, then the entity and item-entity ones. */
    public static ShaderInstance m_172844_() { return null; }
    /**
     * Every shader getter returns null here, where the game returns the shader it loaded at
     * resource reload.
     */
    public static ShaderInstance m_172847_() { return null; }
    public static ShaderInstance m_172850_() { return null; }
    public static ShaderInstance m_172853_() { return null; }
    public static ShaderInstance m_172865_() { return null; }
    public static ShaderInstance m_172868_() { return null; }
    public static ShaderInstance m_172871_() { return null; }
    public static ShaderInstance m_172877_() { return null; }
    public static ShaderInstance m_172880_() { return null; }
    public static ShaderInstance m_172883_() { return null; }
    public static ShaderInstance m_172886_() { return null; }
    public static ShaderInstance m_172895_() { return null; }

    public Camera m_109153_() { return f_109054_; }

    /** The GuiGraphics of the last frame: the text the HUD and the screen drew. */
    public GuiGraphics lastGui() { return lastGui; }
    public double lastFov() { return fov; }

    public Matrix4f m_253088_(double fov) {
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) f_109059_.m_91268_().m_85441_() / f_109059_.m_91268_().m_85442_(), 0.05f, f_109059_.f_91066_.m_193772_() * 64f);
    }

    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft mc = f_109059_;
        if (renderLevel && mc.f_91073_ != null && mc.f_91074_ != null) m_109089_(partialTick, nanoTime, new PoseStack());
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        if (mc.f_91073_ != null && mc.f_91074_ != null) mc.f_91065_.m_280421_(graphics, partialTick);
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_88315_(graphics, (int) (mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85441_()),
                    (int) (mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85442_()), partialTick);
        }
        this.lastGui = graphics;
    }

    public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
        Minecraft mc = f_109059_;
        Entity viewer = mc.m_91288_() != null ? mc.m_91288_() : mc.f_91074_;
        f_109054_.m_90575_(mc.f_91073_, viewer, !mc.f_91066_.m_92176_().m_90612_(), mc.f_91066_.m_92176_().m_90613_(), partialTick);
        // The base field of view is fixed at 70, where the game starts from the FOV option scaled
        // by the dynamic FOV change.
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(this, f_109054_, partialTick, 70.0, true);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        this.fov = fovEvent.getFOV();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, f_109054_, partialTick, f_109054_.m_90590_(), f_109054_.m_90589_(), 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        f_109054_.setAnglesInternal(angles.getYaw(), angles.getPitch());
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(f_109054_.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(f_109054_.m_90590_() + 180f));
        Matrix4f projection = m_253088_(fov);
        levelRenderer.m_109599_(poseStack, partialTick, nanoTime, false, f_109054_, this, lightTexture, projection);
        if (mc.f_91066_.m_92176_().m_90612_()) {
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), mc.m_91269_().m_110104_(), LevelRenderer.FULL_BRIGHT,
                    partialTick, mc.f_91074_.m_5686_(partialTick), 0f, 0f, mc.f_91074_.m_21205_()));
        }
    }
}
