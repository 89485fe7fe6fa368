package com.meltanor.mixin.embeddium;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Keeps Embeddium-only allocator/render hooks inactive when Embeddium is not available.
 *
 * When Embeddium is absent, no Mixins from this package apply. When it is present,
 * LWJGL is switched to the system allocator.
 */
public final class EmbeddiumMixinPlugin implements IMixinConfigPlugin {
    
    private static final String LWJGL_ALLOCATOR_PROPERTY = "org.lwjgl.system.allocator";
    private static final String SYSTEM_ALLOCATOR = "system";
    /**
     * Static initialisers run in textual order, so this field must stay above the static block
     * that reads it. Otherwise the block would see false.
     */
    private static final boolean EMBEDDIUM_PRESENT = isEmbeddiumPresent();

    static {
        // LWJGL reads this property when it picks its allocator, so it is set as early as class
        // initialisation.
        if (EMBEDDIUM_PRESENT) {
            System.setProperty(LWJGL_ALLOCATOR_PROPERTY, SYSTEM_ALLOCATOR);
        }
    }

    @Override
    public void onLoad(String mixinPackage) {
        // Set allocator when the plugin loads
        if (EMBEDDIUM_PRESENT) {
            // Setting it again here writes the same value, so repeating it has no further effect.
            System.setProperty(LWJGL_ALLOCATOR_PROPERTY, SYSTEM_ALLOCATOR);
        }
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    /**
     * With Embeddium absent, every mixin in this package is skipped, so the Embeddium types they
     * reference are never needed.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Only apply Embeddium mixins if Embeddium is actually present
        return EMBEDDIUM_PRESENT;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
    
    /**
     * Check if Embeddium is present on the classpath.
     * Resource lookup (NOT Class.forName) so the marker class is not loaded.
     */
    private static boolean isEmbeddiumPresent() {
        String marker = "me/jellysquid/mods/sodium/client/render/chunk/compile/ChunkBuildOutput.class";
        // Both the context loader and this class's own loader are checked. Either one finding the
        // marker counts as present, and a null loader is skipped.
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader fallbackLoader = EmbeddiumMixinPlugin.class.getClassLoader();
        return (contextLoader != null && contextLoader.getResource(marker) != null)
                || (fallbackLoader != null && fallbackLoader.getResource(marker) != null);
    }
}
