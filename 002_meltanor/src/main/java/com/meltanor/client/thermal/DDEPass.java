/*
 * Loads the dde post shader during Forge's shader registration event and stores it in a static
 * field exposed through getShader(). apply() uses neither the shader nor the context. It copies
 * the input into the output with nearest-neighbour filtering, so the image leaves this pass
 * unchanged.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Digital Detail Enhancement pass.
 *
 * Registers the dde post shader; apply() currently blits the input through unchanged.
 */
@OnlyIn(Dist.CLIENT)
public class DDEPass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(DDEPass.class);

    private static final float DEFAULT_STRENGTH = 0.2f;
    // Reference sensor width in pixels
    private static final float SENSOR_REF_WIDTH = 384f;

    /**
     * Written only by the registration callback below, and null until the event has run or if the
     * shader failed to load.
     */
    private static ShaderInstance shader;

    @Override
    public String getName() {
        return "dde";
    }

    /** Called from mod event bus: register the dde post shader. */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance newShader = new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("meltanor", "post/dde"),
                    DefaultVertexFormat.f_85817_
            );
            event.registerShader(newShader, inst -> shader = inst);
            LOGGER.info("Registered dde post shader");
        } catch (IOException e) {
            // The IOException is logged and swallowed, so loading continues with the field left
            // unset.
            LOGGER.error("Failed to register dde shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    /**
     * Nearest filtering copies pixels one-to-one when input and output share a size, with no
     * smoothing.
     */
    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // Blit through unchanged
        FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
    }
}
