package com.meltanor.client.osd;

import java.util.function.Function;

/**
 * Descriptor for an element type available in the OSD Layout Editor palette.
 * Some types have custom renderers instead of text.
 */
public class OsdElementType {
    private final String name;
    private final String displayName;
    private final String category;
    /**
     * The only mutable descriptor field. It is returned by renderText whenever no text renderer is
     * set, and may be null.
     */
    private String previewText;
    private final float defaultX;
    private final float defaultY;
    private final int widthChars;
    private final int heightLines;
    /**
     * Only stored and reported here. Nothing in this class reads it.
     */
    private final boolean hasLiveData; // true = uses live data, false = demo placeholder
    private final boolean hasCustomRenderer; // true = rendered by a custom renderer, not text

    /** Optional text renderer (null for custom-rendered elements) */
    private Function<OsdRenderContext, String> textRenderer;

    /** Optional custom renderer for complex elements */
    private OsdCustomRenderer customRenderer;

    public OsdElementType(String name, String displayName, String category,
                          String previewText, float defaultX, float defaultY,
                          int widthChars, int heightLines, boolean hasLiveData,
                          boolean hasCustomRenderer) {
        this.name = name;
        this.displayName = displayName;
        this.category = category;
        this.previewText = previewText;
        this.defaultX = defaultX;
        this.defaultY = defaultY;
        this.widthChars = widthChars;
        this.heightLines = heightLines;
        this.hasLiveData = hasLiveData;
        this.hasCustomRenderer = hasCustomRenderer;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public String getCategory() { return category; }
    public String getPreviewText() { return previewText; }
    public void setPreviewText(String previewText) { this.previewText = previewText; }
    public float getDefaultX() { return defaultX; }
    public float getDefaultY() { return defaultY; }
    public int getWidthChars() { return widthChars; }
    public int getHeightLines() { return heightLines; }
    public boolean hasLiveData() { return hasLiveData; }
    /**
     * True if either the constructor flag is set or a renderer was attached later. A type built
     * with false still reports true once setCustomRenderer is called.
     */
    public boolean hasCustomRenderer() { return hasCustomRenderer || customRenderer != null; }

    /**
     * Passing null clears the renderer, and renderText falls back to the preview text.
     */
    public void setTextRenderer(Function<OsdRenderContext, String> renderer) {
        this.textRenderer = renderer;
    }

    public void setCustomRenderer(OsdCustomRenderer renderer) {
        this.customRenderer = renderer;
    }

    /** Render text for this element, falling back to the preview text when no text renderer is set. */
    public String renderText(OsdRenderContext ctx) {
        if (textRenderer != null) {
            return textRenderer.apply(ctx);
        }
        // Null previewText yields null here.
        return previewText; // fallback static text
    }

    /** Runs the custom renderer if one is set; returns whether it was rendered. */
    public boolean renderCustom(OsdRenderContext ctx, int screenX, int screenY) {
        // Returns false without drawing when no renderer is attached, even if the constructor flag
        // says true. The caller can then fall back to text.
        if (customRenderer != null) {
            customRenderer.render(ctx, screenX, screenY);
            return true;
        }
        return false;
    }
}
