package com.meltanor.client.osd;

/** Custom renderer for one-off elements (horizon, bar graphs). */
@FunctionalInterface
public interface OsdCustomRenderer {
    /**
     * Called by OsdElementType.renderCustom with the screen position passed to it.
     */
    void render(OsdRenderContext ctx, int screenX, int screenY);
}
