package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses removal and null warnings for the whole class.
 */
@SuppressWarnings({"removal", "null"})
public class ThermalRenderHook {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThermalRenderHook.class);
    private static final ThermalRenderHook INSTANCE = new ThermalRenderHook();
    
    private static ShaderInstance solidThermalShader;
    private static ShaderInstance cutoutThermalShader;
    private static ShaderInstance translucentThermalShader;
    private static ShaderInstance entitySolidThermalShader;
    private static ShaderInstance skyThermalShader;
    private static ShaderInstance cloudThermalShader;
    
    private int originalAtlasTextureId = -1;
    private boolean atlasSwapped = false;
    
    // Snapshot FBO primarily used for post-processing capture
    private RenderTarget snapshotFBO;
    private int snapshotWidth, snapshotHeight;
    private boolean renderingWorld = false;
    private boolean postProcessedThisFrame = false;

    private ThermalRenderHook() {
    }

    public static ThermalRenderHook getInstance() {
        return INSTANCE;
    }

    public static void registerShaders(RegisterShadersEvent event) {
        registerShader(event, "rendertype_solid_thermal", DefaultVertexFormat.f_85811_, s -> solidThermalShader = s);
        registerShader(event, "rendertype_cutout_thermal", DefaultVertexFormat.f_85811_, s -> cutoutThermalShader = s);
        registerShader(event, "rendertype_translucent_thermal", DefaultVertexFormat.f_85811_, s -> translucentThermalShader = s);
        registerShader(event, "rendertype_entity_solid_thermal", DefaultVertexFormat.f_85812_, s -> entitySolidThermalShader = s);
        registerShader(event, "sky_thermal", DefaultVertexFormat.f_85814_, s -> skyThermalShader = s);
        registerShader(event, "cloud_thermal", DefaultVertexFormat.f_85822_, s -> cloudThermalShader = s);
        
        // Post-processing shaders
        FallbackThermalPass.registerShader(event);
        AtmosphericFogPass.registerShader(event);
        AGCPass.registerShader(event);
        GaussianBlurPass.registerShader(event);
        DDEPass.registerShader(event);
        NETDNoisePass.registerShader(event);
        FPNPass.registerShader(event);
        PaletteLUTPass.registerShader(event);
        VignetteDistortionPass.registerShader(event);
        ThermalBloomPass.registerShader(event);
        DepthOfFieldPass.registerShader(event);
    }

    private static void registerShader(RegisterShadersEvent event, String name, VertexFormat format,
                                       java.util.function.Consumer<ShaderInstance> setter) {
        try {
            ShaderInstance shader = new ShaderInstance(event.getResourceProvider(), new ResourceLocation("meltanor", name), format);
            event.registerShader(shader, setter);
            LOGGER.info("Registered thermal shader: {}", name);
        } catch (IOException e) {
            // The setter is never called on failure, so that shader field stays null. The getters
            // can return null, and pushUniforms skips null shaders.
            LOGGER.error("Failed to register thermal shader: {}", name, e);
        }
    }

    public static ShaderInstance getSolidThermalShader() { return solidThermalShader; }
    public static ShaderInstance getCutoutThermalShader() { return cutoutThermalShader; }
    public static ShaderInstance getTranslucentThermalShader() { return translucentThermalShader; }
    public static ShaderInstance getEntitySolidThermalShader() { return entitySolidThermalShader; }
    public static ShaderInstance getSkyThermalShader() { return skyThermalShader; }
    public static ShaderInstance getCloudThermalShader() { return cloudThermalShader; }

    public boolean isRenderingWorld() {
        return renderingWorld;
    }

    public void clearRenderingWorld() {
        this.renderingWorld = false;
    }
    
    // ========================================================================
    // Thermal Atlas Management
    // ========================================================================
    
    // Cache the resolved thermal atlas GL ID to avoid repeated lookups.
    // Invalidate when the underlying texture changes (e.g., resource reload).
    private int thermalAtlasGlId = -1;

    public int getThermalAtlasGlId() {
        // Zero or negative counts as unresolved. A missing thermal texture returns -1 without
        // caching, so the lookup repeats on every call until it succeeds.
        if (thermalAtlasGlId <= 0) {
            net.minecraft.resources.ResourceLocation thermalId = ThermalAtlasGenerator.getThermalTextureId();
            if (thermalId == null) return -1;
            
            net.minecraft.client.renderer.texture.AbstractTexture tex = 
                net.minecraft.client.Minecraft.m_91087_().m_91097_().m_118506_(thermalId);
            if (tex == null) return -1;
            
            thermalAtlasGlId = tex.m_117963_();
            LOGGER.info("[THERMAL DEBUG] Resolved thermal atlas GL ID: {}", thermalAtlasGlId);
        }
        return thermalAtlasGlId;
    }
    
    public void bindThermalAtlasToSampler1() {
        // Resolves the thermal atlas GL ID and marks the atlas as swapped;
        // no GL texture binding is changed here.
        getThermalAtlasGlId();
        // This is set even when the ID lookup returned -1. While it is set, swapToThermalAtlas
        // returns early, and restoreNormalAtlas will reset Sampler0 to the block atlas.
        atlasSwapped = true;
    }
    
    public void unbindThermalAtlasFromSampler1() {
        atlasSwapped = false;
    }
    
    /**
     * Invalidate the cached thermal atlas GL ID and clean up the generated
     * thermal atlas. Called when the block atlas GL texture changes.
     */
    public void invalidateAtlasCache() {
        LOGGER.info("[THERMAL] Invalidating thermal atlas cache (block atlas changed)");
        // Resetting to -1 makes the next getThermalAtlasGlId resolve the ID again.
        thermalAtlasGlId = -1;
        ThermalAtlasGenerator.cleanup();
    }
    
    /**
     * Swap Sampler0 to point to the thermal atlas instead of the block atlas.
     */
    @Deprecated
    public void swapToThermalAtlas() {
        // Calling this twice has no extra effect. It does nothing until a thermal texture has been
        // generated and registered.
        if (atlasSwapped) return;
        
        net.minecraft.resources.ResourceLocation thermalId = ThermalAtlasGenerator.getThermalTextureId();
        if (thermalId == null) return;
        
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.renderer.texture.AbstractTexture thermalTex =
                mc.m_91097_().m_118506_(thermalId);
        if (thermalTex == null) return;
        
        // Get the original block atlas texture ID
        net.minecraft.client.renderer.texture.AbstractTexture blockAtlasTex =
                mc.m_91097_().m_118506_(TextureAtlas.f_118259_);
        if (blockAtlasTex != null) {
            originalAtlasTextureId = blockAtlasTex.m_117963_();
        }
        
        // Bind through Minecraft's texture system
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, thermalId);
        
        atlasSwapped = true;
    }
    
    /**
     * Restore the original block atlas after rendering.
     */
    public void restoreNormalAtlas() {
        // Does nothing unless a swap is recorded, so calling it without a prior swap is harmless.
        if (!atlasSwapped) return;
        
        // Restore through Minecraft's texture system
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
        
        atlasSwapped = false;
        originalAtlasTextureId = -1;
    }
    
    public boolean isAtlasSwapped() {
        return atlasSwapped;
    }

    // ========================================================================
    // Shader Uniform Push
    // ========================================================================

    public void pushUniforms() {
        UniformManager um = UniformManager.getInstance();
        // Thermal is marked on before any shader receives values, even when every shader failed to
        // load.
        um.setThermalOn(true);
        if (solidThermalShader != null) um.pushToShader(solidThermalShader);
        if (cutoutThermalShader != null) um.pushToShader(cutoutThermalShader);
        if (translucentThermalShader != null) um.pushToShader(translucentThermalShader);
        if (entitySolidThermalShader != null) um.pushToShader(entitySolidThermalShader);
        if (skyThermalShader != null) um.pushToShader(skyThermalShader);
        if (cloudThermalShader != null) um.pushToShader(cloudThermalShader);
    }

    // ========================================================================
    // Pre-World Render
    // ========================================================================
    
    public void onBeforeWorldRender() {
        ThermalState thermal = ThermalState.getInstance();
        // When thermal is off, no flags are touched, so renderingWorld keeps whatever value it
        // last had.
        if (!thermal.isActive()) return;

        renderingWorld = true;
        postProcessedThisFrame = false;

        Minecraft mc = Minecraft.m_91087_();

        // Generate thermal atlas if not yet done.
        // Block textures may not be available on first frame, so we try again each frame.
        if (FallbackManager.shouldGenerateThermalAtlas()) {
            boolean needsGeneration = ThermalAtlasGenerator.getThermalTextureId() == null;
            
            // Regenerate if the block atlas GL texture changed since the last generation
            if (!needsGeneration) {
                net.minecraft.client.renderer.texture.TextureAtlas blockAtlas =
                        mc.m_91304_().m_119428_(TextureAtlas.f_118259_);
                if (blockAtlas != null) {
                    int currentBlockAtlasId = blockAtlas.m_117963_();
                    int sourceId = ThermalAtlasGenerator.getSourceBlockAtlasGlId();
                    // A source ID of zero or less means no generation has been recorded, so a
                    // mismatch alone cannot force regeneration then.
                    if (sourceId > 0 && currentBlockAtlasId != sourceId) {
                        needsGeneration = true;
                    }
                }
            }
            
            if (needsGeneration) {
                ensureThermalAtlas();
            }
            
            // Mark the thermal atlas as in use for the duration of world rendering
            if (FallbackManager.shouldUseShaderInstanceSampler0Override()) {
                // This comes after generation so that the ID lookup can see a newly created atlas.
                bindThermalAtlasToSampler1();
            }
        }
        
        // Without a level, the per-frame updates are skipped, but uniforms are still pushed and
        // the post-processor is still initialised.
        if (mc.f_91073_ != null) {
            UniformManager.getInstance().updatePerFrame(mc.f_91073_);
            // MANUAL takes the window G and the wheel set; the other modes take the window the AGC
            // pass left in the post-processing context.
            boolean manualAgc = thermal.getAgcMode() == AGCMode.MANUAL;
            PostProcessContext context = ThermalPostProcessor.getInstance().getContext();
            UniformManager.getInstance().updatePerThermalFrame(
                    manualAgc ? thermal.getManualAgcMin() : context.getSmoothedMin(),
                    manualAgc ? thermal.getManualAgcMax() : context.getSmoothedMax());

            // Update the thermal atlas with current thermal values
            if (FallbackManager.shouldUpdateThermalAtlas()) {
                ThermalAtlasUpdater.getInstance().update(mc.f_91073_);
            }
        }
        pushUniforms();

        ThermalPostProcessor.getInstance().init();
    }

    // ========================================================================
    // Post-World Render
    // ========================================================================
    
    public void onAfterWorldRender() {
        ThermalState thermal = ThermalState.getInstance();
        if (!thermal.isActive()) return;

        // This runs before the once-per-frame guard, so the swapped flag is cleared on every call,
        // not only on the first.
        if (FallbackManager.shouldUseShaderInstanceSampler0Override()) {
            unbindThermalAtlasFromSampler1();
        }

        // Run the post-processing chain at most once per frame.
        if (postProcessedThisFrame) return;
        // This is set before the readiness and target checks, so a frame that bails out below is
        // not retried. Only onBeforeWorldRender clears it; if that hook does not run,
        // post-processing stays skipped on later calls.
        postProcessedThisFrame = true;

        ThermalPostProcessor postProcessor = ThermalPostProcessor.getInstance();
        if (!postProcessor.isReady()) return;

        Minecraft mc = Minecraft.m_91087_();
        RenderTarget mainTarget = mc.m_91385_();
        if (mainTarget == null) return;

        // Ensure snapshot FBO matches main target size
        ensureSnapshotFBO(mainTarget.f_83915_, mainTarget.f_83916_);

        if (snapshotFBO == null) return;

        // Cache the main depth buffer texture for passes that need depth
        // (FallbackThermalPass, DepthOfFieldPass) before blitting.
        for (PostProcessPass pass : postProcessor.getPasses()) {
            if (pass instanceof DepthOfFieldPass dofPass) {
                dofPass.cacheDepthTexture();
            } else if (pass instanceof FallbackThermalPass fallbackPass) {
                fallbackPass.cacheDepthTexture();
            }
        }

        // Copy main color buffer to snapshot
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, mainTarget.f_83920_);
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER, snapshotFBO.f_83920_);
        org.lwjgl.opengl.GL30.glBlitFramebuffer(
                0, 0, mainTarget.f_83915_, mainTarget.f_83916_,
                0, 0, snapshotFBO.f_83915_, snapshotFBO.f_83916_,
                org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT,
                org.lwjgl.opengl.GL11.GL_NEAREST
        );

        // Execute full post-processing chain
        postProcessor.process(snapshotFBO, mainTarget);

        // Ensure the main render target is bound for subsequent rendering
        mainTarget.m_83947_(true);
    }
    
    private void ensureSnapshotFBO(int width, int height) {
        // An existing target is reused only when both dimensions match; any resize rebuilds it.
        if (snapshotFBO != null && snapshotWidth == width && snapshotHeight == height) return;
        
        if (snapshotFBO != null) {
            // The previous target goes through m_83930_ before it is replaced. snapshotWidth and
            // snapshotHeight change only after a successful allocation.
            snapshotFBO.m_83930_();
        }
        
        try {
            snapshotFBO = new TextureTarget(width, height, false, Minecraft.f_91002_);
            snapshotFBO.m_83931_(0, 0, 0, 1);
            snapshotWidth = width;
            snapshotHeight = height;
        } catch (Exception e) {
            LOGGER.error("Failed to create snapshot FBO", e);
            // A null target makes onAfterWorldRender return early, and it fails the reuse check,
            // so allocation is retried on the next frame.
            snapshotFBO = null;
        }
    }

    private void ensureThermalAtlas() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        
        // The block atlas GL texture may not be available on first frame.
        net.minecraft.client.renderer.texture.TextureAtlas blockAtlas =
                mc.m_91304_().m_119428_(net.minecraft.client.renderer.texture.TextureAtlas.f_118259_);
        
        if (blockAtlas == null) {
            // Atlas not registered yet - try again next frame
            LOGGER.warn("Block atlas not available yet, deferring thermal atlas generation");
            return;
        }
        
        int texId = blockAtlas.m_117963_();
        if (texId <= 0) {
            // GL texture not yet allocated - try again next frame.
            LOGGER.warn("Block atlas GL texture not ready, deferring thermal atlas generation");
            return;
        }
        
        // ── Block Atlas Change Detection ──
        // If the block atlas GL ID has changed since we last generated the
        // thermal atlas, the block atlas was rebuilt and we must regenerate.
        int previousSourceId = ThermalAtlasGenerator.getSourceBlockAtlasGlId();
        // The cache is invalidated before regeneration so the old thermal atlas ID and texture are
        // not reused against the new block atlas.
        if (previousSourceId > 0 && previousSourceId != texId) {
            LOGGER.info("[THERMAL] Block atlas GL ID changed ({} -> {}), regenerating thermal atlas", previousSourceId, texId);
            invalidateAtlasCache();
        }
        
        // Use GlStateManager to ensure the cached GL binding matches the
        // actual binding, preventing future bindTexture() calls from
        // short-circuiting as no-ops.
        com.mojang.blaze3d.platform.GlStateManager._bindTexture(texId);
        
        // Query actual atlas dimensions from the GPU
        int atlasWidth = com.mojang.blaze3d.platform.GlStateManager._getTexLevelParameter(
                org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0,
                org.lwjgl.opengl.GL11.GL_TEXTURE_WIDTH);
        int atlasHeight = com.mojang.blaze3d.platform.GlStateManager._getTexLevelParameter(
                org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0,
                org.lwjgl.opengl.GL11.GL_TEXTURE_HEIGHT);
        
        // A zero-sized atlas switches to fallback mode and skips generation. The next frame then
        // follows fallback rules instead of retrying.
        if (atlasWidth <= 0 || atlasHeight <= 0) {
            LOGGER.warn("Block atlas has invalid dimensions ({}x{}), forcing Fallback Thermal Mode",
                    atlasWidth, atlasHeight);
            FallbackManager.forceFallbackMode("Invalid block atlas dimensions");
            return;
        }
        
        LOGGER.info("Generating thermal atlas ({}x{}) from block atlas GL ID {}...", 
                atlasWidth, atlasHeight, texId);
        ThermalAtlasGenerator.generateAndUpload(blockAtlas, atlasWidth, atlasHeight);
    }
    
    // ========================================================================
    // Query API
    // ========================================================================
    
    public boolean isThermalRenderingActive() {
        // True when thermal is on and either fallback mode is active or a thermal atlas exists.
        return ThermalState.getInstance().isActive() &&
               (FallbackManager.isFallbackMode() || ThermalAtlasGenerator.getThermalTextureId() != null);
    }

    // ========================================================================
    // Event Hooks
    // ========================================================================

    @Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {
        
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so the updates run once per client tick.
            if (event.phase != TickEvent.Phase.END) return;
            
            ThermalState thermal = ThermalState.getInstance();
            if (!thermal.isActive()) return;

            Minecraft mc = Minecraft.m_91087_();
            // Both checked fields must be non-null before any tick work happens.
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;

            // Update per-tick uniforms
            UniformManager.getInstance().updatePerTick(mc.f_91073_);
            
            // Tick thermal state manager (cooling toward equilibrium)
            ThermalStateManager.getInstance().tick(mc.f_91073_);
            
            // Tick footprint system
            FootprintSystem.getInstance().tick(mc.f_91073_);
            
            // Tick NUC calibration
            NUCManager.getInstance().tick();
        }

        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            if (!ThermalState.getInstance().isActive()) return;
            
            // The colour clear after the sky pass replaces the sky with near-black; depth is left
            // intact. The clear colour remains set as GL state after this.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
                // Overwrite sky with near-black (thermal clear color)
                RenderSystem.clearColor(0.02f, 0.02f, 0.02f, 1.0f);
                RenderSystem.clear(org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
            }
            
            // Decals are drawn before the post-processing chain so they pass through it too.
            // onAfterWorldRender applies its own once-per-frame guard.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
                // 渲染蹲点贴花
                FootprintDecalRenderer.getInstance().render(event.getPoseStack(), event.getCamera());
                
                // Run the thermal post-processing chain.
                ThermalRenderHook.getInstance().onAfterWorldRender();
            }
        }
    }
}
