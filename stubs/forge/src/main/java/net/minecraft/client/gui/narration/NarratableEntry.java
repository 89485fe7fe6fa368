// Stand-in for Minecraft 1.20.1's NarratableEntry: marks what the narrator could read (no narrator here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {}
