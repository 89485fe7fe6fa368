// Stand-in for Minecraft 1.20.1's MultiBufferSource (SRG names): one vertex buffer per render type; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override public VertexConsumer m_6299_(RenderType type) {
            // Each type gets its own builder; the game shares one among types without a fixed
            // buffer, ending the previous batch on a switch.
            return buffers.computeIfAbsent(type, t -> {
                BufferBuilder builder = new BufferBuilder();
                builder.m_166779_(t.m_173186_(), t.m_110508_());
                return builder;
            });
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = buffers.remove(type);
            if (builder != null) {
                type.m_110185_();
                BufferUploader.m_231202_(builder.m_231175_());
                type.m_110188_();
            }
        }

        public void m_109911_() { for (RenderType type : java.util.List.copyOf(buffers.keySet())) m_109912_(type); }
    }
}
