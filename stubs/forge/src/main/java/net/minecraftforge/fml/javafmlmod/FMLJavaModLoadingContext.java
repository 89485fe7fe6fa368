// Stand-in for Forge's FMLJavaModLoadingContext: the context of the mod being loaded, holding its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> CONTEXTS = new ConcurrentHashMap<>();
    private static final ThreadLocal<FMLJavaModLoadingContext> ACTIVE = new ThreadLocal<>();
    private final IEventBus modEventBus = new EventBus();

    /** The context of the mod being loaded on this thread, as Forge hands it to the mod's constructor. */
    public static FMLJavaModLoadingContext get() {
        FMLJavaModLoadingContext context = ACTIVE.get();
        if (context == null) throw new IllegalStateException("No mod is being loaded on this thread");
        return context;
    }

    /** Loader side: makes the context of modId the active one (null ends loading); returns it. */
    public static FMLJavaModLoadingContext activate(String modId) {
        FMLJavaModLoadingContext context = modId == null ? null : CONTEXTS.computeIfAbsent(modId, id -> new FMLJavaModLoadingContext());
        ACTIVE.set(context);
        return context;
    }

    public IEventBus getModEventBus() { return modEventBus; }
}
