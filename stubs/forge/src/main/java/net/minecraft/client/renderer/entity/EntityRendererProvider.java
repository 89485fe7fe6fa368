// Stand-in for Minecraft 1.20.1's EntityRendererProvider (SRG names) and its context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final EntityRenderDispatcher f_174010_;
        private final ModelManager modelManager;
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

        public Context(EntityRenderDispatcher dispatcher, ModelManager modelManager) {
            this.f_174010_ = dispatcher;
            this.modelManager = modelManager;
        }

        public EntityRenderDispatcher m_174022_() { return f_174010_; }
        public ModelManager m_266367_() { return modelManager; }
        public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }
        /**
         * Ignores the layer and returns an empty part; the game bakes the layer's model and throws
         * when none is registered.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(); }
    }
}
