// Stand-in for Minecraft's GuiGraphicsExtractor: nothing is drawn; the fills and the text of a frame are kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    /** {x1, y1, x2, y2, argb} of each fill. */
    public final List<int[]> fills = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }
}
