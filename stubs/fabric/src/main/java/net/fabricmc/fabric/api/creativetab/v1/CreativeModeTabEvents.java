// Stand-in for Fabric API's CreativeModeTabEvents: one event per tab, fired when the tab's contents are built.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

    private CreativeModeTabEvents() {
    }

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return EVENTS.computeIfAbsent(tab, k -> new Event<>(ls -> output -> ls.forEach(l -> l.modifyOutput(output))));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(Output output);
    }

    /** A tab's items, in display order. */
    public static final class Output {
        public final List<Item> items = new ArrayList<>();

        public void prepend(ItemLike item) {
            // This stub keeps bare Items, so a stack's count and tag are lost, unlike Fabric API's
            // entries, which hold ItemStacks.
            items.add(0, item.asItem());
        }
    }
}
