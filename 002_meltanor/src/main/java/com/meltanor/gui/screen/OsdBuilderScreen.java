/*
 * Implements a full-window editor that lets the user place a drone's OSD elements on a 30×16
 * character grid, preview them, and edit craft and pilot names. m_7856_ computes a ScreenLayout
 * from the window size and builds the element list, the two name fields and the toolbar hit boxes.
 * renderCustom then redraws every region each frame from that layout. The input overrides route a
 * press to the name fields, then the child list, then the toolbar, and finally to a drag on the
 * grid. A drag moves OsdElement positions in editingLayout directly. editingLayout, layout, the
 * drag fields and the status message are shared across these paths. Nothing leaves the client
 * until saveLayout sends the config and the layout to the server and closes the screen.
 */
package com.meltanor.gui.screen;

import com.meltanor.client.osd.McmRenderer;
import com.meltanor.client.osd.OsdElement;
import com.meltanor.client.osd.OsdElementRegistry;
import com.meltanor.client.osd.OsdElementType;
import com.meltanor.client.osd.OsdGridHelper;
import com.meltanor.client.osd.OsdLayout;
import com.meltanor.client.osd.OsdLayoutIO;
import com.meltanor.client.osd.OsdLogger;
import com.meltanor.entity.DroneEntity;
import com.meltanor.gui.layout.ScreenLayout;
import com.meltanor.gui.list.OsdElementList;
import com.meltanor.gui.widget.GuiBoxRenderer;
import com.meltanor.gui.widget.SidebarRenderer;
import com.meltanor.network.DroneConfigPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.OsdLayoutPacket;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Fullscreen OSD Builder — drag-and-drop screen.
 * Layout: header bar → sidebar + content area → toolbar → log bar.
 *
 * Elements are arranged on a 30×16 character grid and can be dragged to any position.
 */
public class OsdBuilderScreen extends FpvScreen {

    /**
     * Its config and entity id are read for the field defaults, the log lines, the export name and
     * both packets. saveLayout stores the edited layout on it.
     */
    private final DroneEntity drone;
    /**
     * Working layout that every edit mutates in place. Reset and import replace the whole object,
     * and each also rebuilds elementList so the list widget and the preview keep reading the same
     * instance.
     */
    private OsdLayout editingLayout;

    // ─── Color Palette ────────────────────────────────────────────────────
    public static final int COLOR_BG              = 0xFF1E1E1E;  // #1E1E1E
    public static final int COLOR_SURFACE_100     = 0xFF141414;  // log bar bg
    public static final int COLOR_SURFACE_200     = 0xFF1F1F1F;  // header/box bg
    public static final int COLOR_SURFACE_300     = 0xFF242424;  // toolbar bg
    public static final int COLOR_SURFACE_400     = 0xFF333333;  // card bg / border
    public static final int COLOR_PRIMARY         = 0xFFFFBB00;  // #FFBB00 amber
    public static final int COLOR_PRIMARY_HOVER   = 0xFFFFC877;  // brighter amber
    public static final int COLOR_PRIMARY_T2      = 0x33FFBB00;  // 20% alpha
    public static final int COLOR_TEXT             = 0xFFF2F2F2;  // high-emphasis text
    public static final int COLOR_TEXT_DIM         = 0xFFBBBBBB;  // low-emphasis text
    public static final int COLOR_BORDER          = 0xFF333333;  // #333 divider
    public static final int COLOR_HOVER_OUTLINE   = 0x80FFBB00;  // amber 50% for hover
    /**
     * Used only by renderGridLines, which runs only while isDragging is set.
     */
    public static final int COLOR_GRID_LINE       = 0x80373737;  // subtle grid lines while dragging

    public static final int OUTLINE_COLOR = 0xFF000000;
    public static final int TEXT_COLOR    = 0xFFFFFFFF;

    // ─── Shadow colors ────────────────────────────────────────────────────
    private static final int COLOR_SHADOW_1 = 0x40000000;
    private static final int COLOR_SHADOW_2 = 0x28000000;
    private static final int COLOR_SHADOW_3 = 0x18000000;
    private static final int COLOR_SHADOW_4 = 0x0C000000;

    // ─── Layout (computed each init) ──────────────────────────────────────
    private ScreenLayout layout;

    // ─── Widgets ──────────────────────────────────────────────────────────
    private OsdElementList elementList;

    // ─── Drag state ───────────────────────────────────────────────────────
    private String draggedElement;
    /**
     * Grid-cell distance from the dragged element's origin to the press point. Subtracting it on
     * every drag step keeps the element under the cursor at the same spot instead of jumping its
     * top-left corner to the pointer.
     */
    private float dragOffsetGridX;
    private float dragOffsetGridY;
    /**
     * Set on a press that hits an element and cleared on release. While it is true, hover
     * detection is skipped and the grid lines are drawn.
     */
    private boolean isDragging;
    /**
     * Recomputed on every frame by renderElements. It stays null while a drag is active or when
     * the mouse is outside the grid.
     */
    private String hoveredElement;

    // ─── Settings panel ────────────────────────────────────────────────────
    private EditBox craftNameField;
    /**
     * Both fields are null whenever the settings panel is hidden, so every render, input and save
     * path checks them for null first.
     */
    private EditBox pilotNameField;

    // ─── Status messages ────────────────────────────────────────────────────
    private String statusMessage;
    /**
     * Wall-clock millisecond limit checked by renderLogBar. Every setter uses now plus 5000, so a
     * message stays visible for five seconds.
     */
    private long statusMessageExpiry;

    // ─── Debug overlay (F3) ────────────────────────────────────────────────
    private boolean debugOverlay = false;

    // ─── Toolbar buttons ──────────────────────────────────────────────────
    private record ToolbarButton(String label, int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open bounds. A button at x=10 with w=20 accepts mx from 10 up to 29.999, so two
         * adjacent buttons never both claim the edge pixel.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
    /**
     * Empty until rebuildToolbarButtons runs. renderToolbar and handleToolbarClick both read this
     * list, so the drawn buttons and the click areas always come from the same rectangles.
     */
    private java.util.List<ToolbarButton> toolbarButtons = java.util.List.of();

    // Settings section labels (7 boxes in right panel)
    private static final String[] SETTINGS_SECTIONS = {
        "Video Format", "Units", "Timers", "Alarms", "Warnings", "Craft Name", "Pilot Name"
    };

    // Version info for log bar
    private static final String APP_VERSION = "App Version: 2026.3.1 (d8vc060)";

    /**
     * A null layout falls back to OsdLayout.defaults(). Otherwise the given instance is edited in
     * place here and is not copied.
     */
    public OsdBuilderScreen(Screen previous, DroneEntity drone, OsdLayout layout) {
        super(previous, null, null);
        this.drone = drone;
        this.editingLayout = layout != null ? layout :
            OsdLayout.defaults();
    }

    /**
     * Calls super, then builds a ScreenLayout from the width, height, GUI scale and the font's
     * f_92710_. After that it creates the element list, the name fields and the toolbar hit boxes
     * from that layout.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        OsdLogger.builderInfo("Screen opened for drone {}", drone.m_19879_());

        float guiScale = (float) this.f_96541_.m_91268_().m_85449_();
        this.layout = new ScreenLayout(
            this.f_96543_, this.f_96544_,
            guiScale, this.f_96541_.f_91062_.f_92710_
        );

        // Below the minimum window size nothing else is built. renderCustom and m_6375_ check
        // tooSmall before they touch elementList or toolbarButtons.
        if (layout.tooSmall) return;

        this.elementList = new OsdElementList(this,
            layout.listX, layout.listY, layout.listW, layout.listH,
            editingLayout,
            () -> {}  // No-op change callback
        );
        // Handing the list to m_7787_ makes it one of the children that the super calls in m_6375_
        // and m_7979_ consult.
        this.m_7787_(elementList);

        // ─ Settings panel fields (only when panel is visible) ─
        if (layout.settingsVisible) {
            int fieldX = layout.settingsFieldX();
            int fieldW = layout.settingsFieldW();
            // Field height is the font's line height plus two pixels.
            int fieldH = this.f_96541_.f_91062_.f_92710_ + 2;

            // Indices 5 and 6 are the positions of Craft Name and Pilot Name in SETTINGS_SECTIONS.
            // renderEditBoxInSection and isInsideSection use the same indices, so text, hit area
            // and section box line up.
            int craftFieldY = layout.settingsFieldY(5);
            this.craftNameField = new EditBox(
                this.f_96541_.f_91062_, fieldX, craftFieldY, fieldW, fieldH,
                Component.m_237113_("Craft Name")
            );
            this.craftNameField.m_94199_(16);
            this.craftNameField.m_94182_(false);
            this.craftNameField.m_94202_(COLOR_TEXT);
            // Falls back to CRAFT when the drone has no config.
            String initialCraftName = drone.getConfig() != null ? drone.getConfig().getDroneName() : "CRAFT";
            this.craftNameField.m_94144_(initialCraftName);
            // On every text change, the preview text of the registered CRAFT_NAME type becomes the
            // uppercased input, or CRAFT when the field is emptied, so the grid preview follows
            // the typing. The drone config is only written in saveLayout.
            this.craftNameField.m_94151_(text -> {
                OsdElementType craftType = OsdElementRegistry.get("CRAFT_NAME");
                if (craftType != null) {
                    craftType.setPreviewText(text.isEmpty() ? "CRAFT" : text.toUpperCase());
                }
            });

            int pilotFieldY = layout.settingsFieldY(6);
            this.pilotNameField = new EditBox(
                this.f_96541_.f_91062_, fieldX, pilotFieldY, fieldW, fieldH,
                Component.m_237113_("Pilot Name")
            );
            this.pilotNameField.m_94199_(16);
            this.pilotNameField.m_94182_(false);
            this.pilotNameField.m_94202_(COLOR_TEXT);
            // Priority: saved element customText > player name > default
            OsdElement pilotElem = editingLayout.getElement("PILOT_NAME");
            String initialPilotName;
            if (pilotElem != null && pilotElem.getCustomText() != null && !pilotElem.getCustomText().isEmpty()) {
                initialPilotName = pilotElem.getCustomText();
            } else if (this.f_96541_.f_91074_ != null) {
                // Player profile name in uppercase. It is reached only when the layout's
                // PILOT_NAME element is missing or has null or empty custom text.
                initialPilotName = this.f_96541_.f_91074_.m_36316_().getName().toUpperCase();
            } else {
                initialPilotName = "PILOT";
            }
            this.pilotNameField.m_94144_(initialPilotName);
            // This updates the shared registry entry for PILOT_NAME, not editingLayout. The
            // element's custom text is only written in saveLayout.
            this.pilotNameField.m_94151_(text -> {
                OsdElementType pilotType = OsdElementRegistry.get("PILOT_NAME");
                if (pilotType != null) {
                    pilotType.setPreviewText(text.isEmpty() ? "PILOT" : text.toUpperCase());
                }
            });
        } else {
            // Cleared explicitly so that fields from an earlier, wider layout are not reused after
            // the window shrinks and the panel disappears.
            this.craftNameField = null;
            this.pilotNameField = null;
        }

        // ─ Toolbar buttons (pre-compute for hit testing) ─
        rebuildToolbarButtons();
    }

    /** Computes toolbar button positions (left group / right Save). */
    private void rebuildToolbarButtons() {
        Font font = this.f_96541_.f_91062_;
        int btnH = 18;
        int btnPad = 6;
        int btnGap = 4;
        // Centres the 18-pixel buttons vertically. For example, with toolbarH_actual 30 the offset
        // is (30-18)/2 = 6.
        int btnY = layout.toolbarY + (layout.toolbarH_actual - btnH) / 2;

        List<ToolbarButton> buttons = new ArrayList<>();

        // ─ RIGHT section: Save (placed first to know its X) ─
        String saveLabel = "Save";
        // Save gets 4 extra pixels beyond the usual 6-pixel side padding. A 22-pixel label gives
        // 22+12+4 = 38 pixels.
        int saveBtnW = font.m_92895_(saveLabel) + btnPad * 2 + 4;
        // Right-aligned with an 8-pixel margin. Its x is computed before the left group so that
        // group knows where it must stop.
        int saveBtnX = layout.toolbarX + layout.toolbarW - saveBtnW - 8;

        // ─ LEFT section: Font Mgr, Import, Export, Reset ─
        record LabelAction(String label, Runnable action) {}
        // Buttons are placed left to right in this array order. Only the first ones that fit are
        // kept.
        LabelAction[] leftButtons = {
            new LabelAction("Font Mgr", this::showFontManagerMessage),
            new LabelAction("Import", this::openImportScreen),
            new LabelAction("Export", this::exportLayout),
            new LabelAction("Reset", this::resetToDefaults),
        };

        int btnX = layout.toolbarX + 8;
        for (LabelAction la : leftButtons) {
            int btnW = font.m_92895_(la.label()) + btnPad * 2;
            // Stop if we'd overflow into the save button zone
            if (btnX + btnW + btnGap > saveBtnX) break;
            buttons.add(new ToolbarButton(la.label(), btnX, btnY, btnW, btnH, la.action()));
            btnX += btnW + btnGap;
        }

        // Add Save last
        buttons.add(new ToolbarButton(saveLabel, saveBtnX, btnY, saveBtnW, btnH, this::saveLayout));

        // Stored as an immutable copy, so the list read by rendering and clicks cannot change
        // until the next rebuild.
        toolbarButtons = List.copyOf(buttons);
    }

    /** Placeholder for future Font Manager feature — shows status message. */
    private void showFontManagerMessage() {
        // Shown in the log bar by renderLogBar until the expiry passes.
        statusMessage = "Font Manager coming soon";
        statusMessageExpiry = System.currentTimeMillis() + 5000;
    }

    /**
     * Paints back to front in a fixed order. Later steps cover earlier ones, so the list and edit
     * boxes come after the boxes they sit in, and the debug overlay is drawn last on top of
     * everything.
     */
    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int w = this.f_96543_;
        int h = this.f_96544_;

        // ─ Fill entire screen with BG ─
        graphics.m_280509_(0, 0, w, h, COLOR_BG);

        // ─ Too-small guard ─
        if (layout.tooSmall) {
            // Returning here matters because elementList and toolbarButtons were never built when
            // tooSmall was set.
            renderTooSmallMessage(graphics, w, h);
            return;
        }

        // ─ 1. Header bar ─
        renderHeaderBar(graphics);

        // ─ 2. Sidebar ─
        renderSidebar(graphics, mouseY);

        // ─ 3. Content area ─
        renderContentArea(graphics, mouseX, mouseY, partialTicks);

        // ─ 4. Toolbar ─
        renderToolbar(graphics, mouseX, mouseY);

        // ─ 5. Log bar ─
        renderLogBar(graphics);

        // ─ 6. Element list widget ─
        // Scissor-clamp the element list to the Elements box content area.
        int clipX = layout.elemPanelX + 2;
        // The top 14 pixels of the Elements box hold its title and the other sides are inset 2
        // pixels, so list rows scrolled past the box are hidden.
        int clipY = layout.elemBoxTop + 14;  // below title line
        int clipR = layout.elemPanelX + layout.elemPanelW - 2;
        int clipB = layout.elemBoxTop + layout.elemBoxH - 2;
        // The scissor is cleared right after the list draws. Otherwise the edit boxes and debug
        // overlay drawn later would be clipped to this rectangle too.
        graphics.m_280588_(clipX, clipY, clipR, clipB);
        this.elementList.m_88315_(graphics, mouseX, mouseY, partialTicks);
        graphics.m_280618_(); // clearScissor

        // ─ 7. EditBoxes inside settings panel (Craft Name, Pilot Name) — rendered manually ─
        if (this.craftNameField != null) {
            // Drawn here rather than as child widgets so each field is clipped to its own section
            // inside the settings panel.
            renderEditBoxInSection(graphics, this.craftNameField, 5, mouseX, mouseY, partialTicks);
        }
        if (this.pilotNameField != null) {
            renderEditBoxInSection(graphics, this.pilotNameField, 6, mouseX, mouseY, partialTicks);
        }

        // ─ 8. Debug overlay (F3 toggle) ─
        if (debugOverlay) {
            this.renderDebugOverlay(graphics);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Section renderers
    // ═════════════════════════════════════════════════════════════════════════════

    private void renderTooSmallMessage(GuiGraphics graphics, int w, int h) {
        Font font = this.f_96541_.f_91062_;
        // Capped at 220 pixels and kept 10 pixels from each side. A 200-pixel-wide window gives
        // min(180, 220) = 180 and px = 10.
        int panelW = Math.min(w - 20, 220);
        int panelH = 60;
        int px = (w - panelW) / 2;
        int py = (h - panelH) / 2;

        graphics.m_280509_(px, py, px + panelW, py + panelH, COLOR_SURFACE_200);
        graphics.m_280509_(px, py, px + panelW, py + 2, COLOR_PRIMARY);

        String line1 = "Window too small";
        // The minimum size comes from ScreenLayout, which decided tooSmall.
        String line2 = "Min: " + layout.minRequiredW + "x" + layout.minRequiredH;
        String line3 = "Current: " + w + "x" + h;

        int y = py + 8;
        graphics.m_280056_(font, line1, px + (panelW - font.m_92895_(line1)) / 2, y, COLOR_PRIMARY, false);
        y += font.f_92710_ + 4;
        graphics.m_280056_(font, line2, px + (panelW - font.m_92895_(line2)) / 2, y, COLOR_TEXT_DIM, false);
        y += font.f_92710_ + 2;
        graphics.m_280056_(font, line3, px + (panelW - font.m_92895_(line3)) / 2, y, COLOR_TEXT_DIM, false);
    }

    /** Renders debug overlay with colored outlines for each major layout region. Toggle with F3. */
    private void renderDebugOverlay(GuiGraphics graphics) {
        Font font = this.f_96541_.f_91062_;
        int alpha = 0x40; // 25% alpha

        // ── Header bar ──
        drawDebugRect(graphics, 0, 0, f_96543_, layout.headerH, 0x40FF0000);         // red
        drawDebugLabel(graphics, font, "header " + f_96543_ + "x" + layout.headerH, 2, 2);

        // ── Sidebar ──
        int sidebarBottom = f_96544_ - layout.logBarH;
        drawDebugRect(graphics, 0, layout.headerH, layout.sidebarW, sidebarBottom - layout.headerH, 0x4000FF00); // green
        drawDebugLabel(graphics, font, "sidebar " + layout.sidebarW, 2, layout.headerH + 2);

        // ── Content area ──
        drawDebugOutline(graphics, layout.contentX, layout.contentY, layout.contentW, layout.contentH, 0xFF4444FF);
        drawDebugLabel(graphics, font, "content " + layout.contentW + "x" + layout.contentH,
            layout.contentX + 2, layout.contentY + font.f_92710_ + 6);

        // ── Elements box ──
        drawDebugOutline(graphics, layout.elemPanelX, layout.elemBoxTop, layout.elemPanelW, layout.elemBoxH, 0xFF00FFFF);
        drawDebugLabel(graphics, font, "elem " + layout.elemPanelW + "x" + layout.elemBoxH,
            layout.elemPanelX + 2, layout.elemBoxTop + 14 + 2);

        // ── Preview box ──
        drawDebugOutline(graphics, layout.previewX, layout.elemBoxTop, layout.previewW, layout.elemBoxH, 0xFFFF00FF);
        drawDebugLabel(graphics, font, "preview " + layout.previewW + "x" + layout.previewH,
            layout.previewX + 2, layout.elemBoxTop + 14 + 2);

        // ── Grid ──
        drawDebugOutline(graphics, layout.gridOriginX, layout.gridOriginY, layout.gridW, layout.gridH, 0xFFFFFF00);
        drawDebugLabel(graphics, font, "grid " + layout.gridW + "x" + layout.gridH + " cell=" + layout.cellW + "x" + layout.cellH,
            layout.gridOriginX + 2, layout.gridOriginY + 2);

        // ── Settings panel ──
        if (layout.settingsVisible) {
            drawDebugOutline(graphics, layout.settPanelX, layout.elemBoxTop, layout.settPanelW, layout.elemBoxH, 0xFFFF8800);
            drawDebugLabel(graphics, font, "sett " + layout.settPanelW + " secH=" + layout.settSectionH,
                layout.settPanelX + 2, layout.elemBoxTop + 14 + 2);
            // Section sub-boxes
            int y = layout.elemBoxTop;
            int panelBottom = layout.elemBoxTop + layout.elemBoxH;
            // Mirrors renderSettingsPanel. It stops after seven sections or at the first one whose
            // bottom would pass the panel bottom, so the outlines match the boxes actually drawn.
            for (int i = 0; i < 7 && y + layout.settSectionH <= panelBottom; i++, y += layout.settSectionH + layout.settGap) {
                drawDebugOutline(graphics, layout.settPanelX + 1, y + 1, layout.settPanelW - 2,
                    layout.settSectionH - 2, 0x80FF8800);
            }
        }

        // ── Toolbar ──
        drawDebugOutline(graphics, layout.toolbarX, layout.toolbarY, layout.toolbarW, layout.toolbarH_actual, 0xFFFFFFFF);

        // ── Log bar ──
        drawDebugRect(graphics, 0, f_96544_ - layout.logBarH, f_96543_, layout.logBarH, 0x40888888);

        // ── Top-right: show current resolution + guiScale ──
        String info = "F3=debug | " + f_96543_ + "x" + f_96544_ + " gs=" + String.format("%.1f", layout.guiScale);
        // Background behind the info text
        int infoW = font.m_92895_(info);
        // A dark strip 6 pixels wider than the text, with the text inset 3 pixels from the right
        // edge.
        graphics.m_280509_(f_96543_ - infoW - 6, 0, f_96543_, font.f_92710_ + 4, 0xC0000000);
        graphics.m_280056_(font, info, f_96543_ - infoW - 3, 2, 0xFFFFFFFF, false);
    }

    /** Draws a filled debug rectangle. */
    private void drawDebugRect(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + h, color);
    }

    /** Draws just the outline edges of a box. */
    private void drawDebugOutline(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        // Four one-pixel strips. For x=0, y=0, w=10, h=5 they cover row 0, row 4, column 0 and
        // column 9.
        graphics.m_280509_(x, y, x + w, y + 1, color);          // top
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);  // bottom
        graphics.m_280509_(x, y, x + 1, y + h, color);          // left
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);  // right
    }

    /** Draws a small label with background for readability. */
    private void drawDebugLabel(GuiGraphics graphics, Font font, String text, int x, int y) {
        int tw = font.m_92895_(text);
        // The background is 2 pixels wider and 1 pixel taller than the text, which is drawn offset
        // by one pixel.
        graphics.m_280509_(x, y, x + tw + 2, y + font.f_92710_ + 1, 0xC0000000);
        graphics.m_280056_(font, text, x + 1, y + 1, 0xFFFFFFFF, false);
    }

    // ─── Header bar ────────────────────────────────────────────────────────

    private void renderHeaderBar(GuiGraphics graphics) {
        int w = this.f_96543_;
        graphics.m_280509_(0, 0, w, layout.headerH, COLOR_SURFACE_200);
        // The last row of the header doubles as its bottom border.
        graphics.m_280509_(0, layout.headerH - 1, w, layout.headerH, COLOR_BORDER);
    }

    // ─── Log bar ───────────────────────────────────────────────────────────

    private void renderLogBar(GuiGraphics graphics) {
        int h = this.f_96544_;
        int w = this.f_96543_;
        // The log bar occupies the bottom logBarH rows of the window.
        int logY = h - layout.logBarH;
        graphics.m_280509_(0, logY, w, h, COLOR_SURFACE_100);
        graphics.m_280509_(0, logY, w, logY + 1, COLOR_BORDER);

        Font font = this.f_96541_.f_91062_;
        // Centres the text in the bar, then shifts it down one pixel.
        int textY = logY + (layout.logBarH - font.f_92710_) / 2 + 1;

        // ── Left side: version + status message ──
        String logLeft;
        int logLeftColor;

        // A live status message replaces the version line. Once it expires it is nulled here, so
        // later frames skip the time check.
        if (statusMessage != null && System.currentTimeMillis() < statusMessageExpiry) {
            // Show status message in color
            logLeft = statusMessage;
            logLeftColor = COLOR_PRIMARY;
        } else {
            // Show default version text
            statusMessage = null; // clear expired
            logLeft = "2026-03-01 @00:00:00 \u2014 " + APP_VERSION;
            logLeftColor = COLOR_TEXT_DIM;
        }
        // Starts at the content area's x rather than the window edge, so it does not fall under
        // the sidebar.
        graphics.m_280056_(font, logLeft, layout.contentX + 8, textY, logLeftColor, true);

        // ── Right side: "Show Log" label ──
        String showLog = "Show Log";
        int showLogW = font.m_92895_(showLog);
        // Right-aligned 12 pixels from the window edge.
        graphics.m_280056_(font, showLog, w - showLogW - 12, textY, COLOR_TEXT_DIM, true);
    }

    // ─── Sidebar ───────────────────────────────────────────────────────────

    private void renderSidebar(GuiGraphics graphics, float mouseY) {
        // The sidebar spans from under the header down to the log bar.
        SidebarRenderer.render(
            graphics, this.f_96541_.f_91062_,
            layout.headerH, layout.sidebarW, this.f_96544_, layout.logBarH,
            COLOR_SURFACE_100, COLOR_SURFACE_200, COLOR_BORDER,
            COLOR_PRIMARY, COLOR_PRIMARY_T2, COLOR_TEXT, COLOR_TEXT_DIM
        );
    }

    // ─── Content area ─────────────────────────────────────────────────────

    private void renderContentArea(GuiGraphics graphics, float mouseX, float mouseY, float partialTicks) {
        // Background for content area only (sidebar already drawn)
        graphics.m_280509_(layout.contentX, layout.contentY,
            layout.contentX + layout.contentW, layout.contentY + layout.contentH,
            COLOR_SURFACE_100);

        // ─ "OSD" heading with amber underline ─
        Font font = this.f_96541_.f_91062_;
        // The OSD heading sits 2 pixels below the top of the content area, with a 2-pixel amber
        // bar one pixel under the text. The bar is 4 pixels wider than the text.
        int titleY = layout.contentY + 2;
        graphics.m_280056_(font, "OSD", layout.contentX + layout.contentPad, titleY, COLOR_TEXT, true);

        // Amber underline
        int osdTextW = font.m_92895_("OSD");
        int underlineY = titleY + font.f_92710_ + 1;
        graphics.m_280509_(
            layout.contentX + layout.contentPad, underlineY,
            layout.contentX + layout.contentPad + osdTextW + 4, underlineY + 2,
            COLOR_PRIMARY
        );

        // ─ Elements Panel ─
        this.renderGuiBox(graphics,
            layout.elemPanelX, layout.elemBoxTop, layout.elemPanelW, layout.elemBoxH,
            "Elements"
        );

        // ─ Preview Panel ─
        int previewBoxX = layout.previewX;
        int previewBoxY = layout.elemBoxTop;
        int previewBoxW = layout.previewW;
        int previewBoxH = layout.elemBoxH;
        // The preview is drawn as frame, then content, then title, so the title stays visible on
        // top of any element drawn near the top of the grid.
        this.renderGuiBoxFrame(graphics, previewBoxX, previewBoxY, previewBoxW, previewBoxH);
        this.renderPreviewContent(graphics, mouseX, mouseY);
        this.renderGuiBoxTitle(graphics, previewBoxX, previewBoxY, previewBoxW, "Preview");

        // ─ Settings Panel (only when enough room) ─
        if (layout.settingsVisible) {
            renderSettingsPanel(graphics);
        }
    }

    /** GUI box with background, border, and top-left title text (no line). */
    private void renderGuiBox(GuiGraphics graphics, int x, int y, int w, int h, String title) {
        GuiBoxRenderer.renderFrame(graphics, x, y, w, h, COLOR_SURFACE_200, COLOR_BORDER);
        GuiBoxRenderer.renderTitle(graphics, this.f_96541_.f_91062_, x, y, w, title, f_96543_, COLOR_PRIMARY);
    }

    /** GUI box frame only (background + border), no text. */
    private void renderGuiBoxFrame(GuiGraphics graphics, int x, int y, int w, int h) {
        GuiBoxRenderer.renderFrame(graphics, x, y, w, h, COLOR_SURFACE_200, COLOR_BORDER);
    }

    /** Title text inside a GUI box (top-left, in amber). No separator line. */
    private void renderGuiBoxTitle(GuiGraphics graphics, int x, int y, int boxW, String title) {
        GuiBoxRenderer.renderTitle(graphics, this.f_96541_.f_91062_, x, y, boxW, title, f_96543_, COLOR_PRIMARY);
    }

    /** Preview area: dark background, grid lines only while dragging, hover highlight on elements. */
    private void renderPreviewContent(GuiGraphics graphics, float mouseX, float mouseY) {
        int gx = layout.gridOriginX;
        int gy = layout.gridOriginY;
        int gw = layout.gridW;
        int gh = layout.gridH;

        // Dark background, no lines when idle
        graphics.m_280509_(gx, gy, gx + gw, gy + gh, 0xFF0A0A0A);

        // ── Scissor to grid bounds so drawn elements are clipped to the grid ──
        graphics.m_280588_(gx, gy, gx + gw, gy + gh);

        // Grid lines only when a drag is in progress
        if (isDragging) {
            renderGridLines(graphics);
        }

        // Render elements (raw MCM)
        renderElements(graphics, mouseX, mouseY);

        // Cleared before the info line, which sits 4 pixels below the grid and therefore outside
        // the clip.
        graphics.m_280618_(); // clearScissor

        // Grid info at bottom
        Font font = this.f_96541_.f_91062_;
        String gridInfo = "Video format: PAL | 30×16";
        int infoY = gy + gh + 4;
        graphics.m_280056_(font, gridInfo, gx, infoY, COLOR_TEXT_DIM, true);
    }

    private void renderGridLines(GuiGraphics graphics) {
        int ox = layout.gridOriginX;
        int oy = layout.gridOriginY;

        // Vertical lines (30 columns = 29 internal lines)
        for (int col = 1; col < OsdLayout.GRID_COLS; col++) {
            // Lines fall on cell boundaries only. The loop starts at 1 and stops before the column
            // count, so the grid's outer edges get no line.
            int x = ox + col * layout.cellW;
            graphics.m_280509_(x, oy, x + 1, oy + layout.gridH, COLOR_GRID_LINE);
        }

        // Horizontal lines (16 rows = 15 internal lines)
        for (int row = 1; row < OsdLayout.GRID_ROWS; row++) {
            int y = oy + row * layout.cellH;
            graphics.m_280509_(ox, y, ox + layout.gridW, y + 1, COLOR_GRID_LINE);
        }
    }

    /** Renders all visible OSD elements as raw MCM. No background, no borders. */
    private void renderElements(GuiGraphics graphics, float mouseX, float mouseY) {
        // Called every frame before any drawPlainGrid call.
        McmRenderer.ensureLoaded();

        // Detect hovered element (only when NOT dragging)
        hoveredElement = null;
        // Hover is only tracked when no drag is active and the mouse is inside the grid. The
        // dragged element keeps its highlight through draggedElement instead.
        if (!isDragging && layout.isInsideGrid(mouseX, mouseY)) {
            hoveredElement = hitTestGui(mouseX, mouseY);
        }

        for (OsdElement elem : editingLayout.getVisibleElements()) {
            OsdElementType type = OsdElementRegistry.get(elem.getName());
            if (type == null) continue;

            // Elements store grid-cell coordinates, which are converted to screen pixels through
            // the current layout's cell size.
            float sx = layout.gridToScreenX(elem.getX());
            float sy = layout.gridToScreenY(elem.getY());

            String text = type.getPreviewText();
            // Types with null or empty preview text show their display name instead.
            if (text == null || text.isEmpty()) text = type.getDisplayName();

            // Highlight for the hovered or dragged element
            boolean isHovered = elem.getName().equals(hoveredElement)
                             || elem.getName().equals(draggedElement);
            if (isHovered) {
                // The highlight is the element's character footprint grown by one pixel on every
                // side. It is drawn before the text so the glyphs stay on top.
                float totalW = type.getWidthChars() * layout.cellW;
                float totalH = type.getHeightLines() * layout.cellH;
                graphics.m_280509_((int) (sx - 1), (int) (sy - 1),
                                   (int) (sx + totalW + 1), (int) (sy + totalH + 1),
                                   COLOR_HOVER_OUTLINE);
            }

            // Multi-line text: split across rows
            if (type.getHeightLines() > 1 && text.length() > type.getWidthChars()) {
                int w = type.getWidthChars();
                for (int row = 0; row < type.getHeightLines(); row++) {
                    int start = row * w;
                    int end = Math.min(start + w, text.length());
                    if (start >= text.length()) break;
                    String rowText = text.substring(start, end);
                    McmRenderer.drawPlainGrid(graphics, rowText, sx, sy + row * layout.cellH, layout.cellW, layout.cellH);
                }
            } else {
                McmRenderer.drawPlainGrid(graphics, text, sx, sy, layout.cellW, layout.cellH);
            }
        }
    }

    // ─── EditBox inside settings section (manual rendering for proper clipping) ──

    /** Renders an EditBox's text and cursor inside a specific settings section with scissor clipping. */
    private void renderEditBoxInSection(GuiGraphics graphics, EditBox field, int sectionIndex,
                                         int mouseX, int mouseY, float partialTicks) {
        // Same formula as isInsideSection. With elemBoxTop 40, settSectionH 30, settGap 4 and
        // index 5, y = 40+5*34 = 210 and the section ends at 240.
        int y = layout.elemBoxTop + sectionIndex * (layout.settSectionH + layout.settGap);
        int sectionBottom = y + layout.settSectionH;
        int panelBottom = layout.elemBoxTop + layout.elemBoxH;

        // Skip if entirely outside the Elements box bounds
        if (y >= panelBottom || sectionBottom <= layout.elemBoxTop) return;
        int clipTop = Math.max(y, layout.elemBoxTop);
        int clipBot = Math.min(sectionBottom, panelBottom);

        int clipLeft = layout.settPanelX;
        // The right clip edge is capped at the window width.
        int clipRight = Math.min(layout.settPanelX + layout.settPanelW, f_96543_);

        Font font = this.f_96541_.f_91062_;
        int textX = layout.settingsFieldX();
        int texTop = y + 14;
        int texBot = y + layout.settSectionH - 2;
        // Centres the text between the 14-pixel title zone and a 2-pixel bottom margin. With a
        // 30-pixel section and a 9-pixel font, (28-14-9)/2 = 2, so the text sits at y+16.
        int textY = texTop + Math.max(0, (texBot - texTop - font.f_92710_) / 2);

        // Scissor clipped to panel bounds
        graphics.m_280588_(clipLeft, clipTop, clipRight, clipBot);

        // Text (bright when focused, dim otherwise)
        String text = field.m_94155_();
        // An empty field shows the text from the field's m_6035_ instead of its contents.
        if (text.isEmpty()) text = field.m_6035_().getString();
        int textColor = field.m_93696_() ? COLOR_TEXT : COLOR_TEXT_DIM;
        graphics.m_280056_(font, text, textX, textY, textColor, true);

        // Focus cursor (blinking vertical bar at cursor position)
        if (field.m_93696_()) {
            // The cursor index is clamped to the shown text's length, so substring cannot throw
            // when the index is beyond the string.
            String beforeCursor = text.substring(0, Math.min(field.m_94207_(), text.length()));
            int cursorX = textX + font.m_92895_(beforeCursor);
            // The bar is drawn during the first 500 ms of each wall-clock second, which makes it
            // blink once per second.
            if (System.currentTimeMillis() % 1000 < 500) {
                graphics.m_280509_(cursorX, textY - 1, cursorX + 1,
                    textY + font.f_92710_, COLOR_TEXT);
            }
        }

        graphics.m_280618_(); // clearScissor
    }

    /** Renders the settings sections as stacked boxes, stopping at the panel bottom. */
    private void renderSettingsPanel(GuiGraphics graphics) {
        Font font = this.f_96541_.f_91062_;
        int boxX = layout.settPanelX;
        int boxY = layout.elemBoxTop;
        int boxW = layout.settPanelW;
        int boxH = layout.elemBoxH;
        int panelBottom = boxY + boxH;
        int clipRight = Math.min(boxX + boxW, f_96543_);
        int sectionH = layout.settSectionH;
        int gap = layout.settGap;

        int y = boxY;
        for (String section : SETTINGS_SECTIONS) {
            // Sections that would cross the panel bottom are skipped along with all later ones. On
            // a short panel the name sections vanish first.
            if (y + sectionH > panelBottom) break; // safety clip

            this.renderGuiBox(graphics, boxX, y, boxW, sectionH, section);

            // Scissor to section area for content
            int secTop = y;
            int secBot = Math.min(y + sectionH, panelBottom);
            // Each section's content is clipped to its own box and the clip is cleared before
            // moving to the next box.
            graphics.m_280588_(boxX, secTop, clipRight, secBot);

            int textX = boxX + layout.boxPad + 2;
            // Content text is vertically centered between the title line and bottom border
            String content = null;
            // Only these two sections get fixed text here. The name sections are filled by
            // renderEditBoxInSection, and the others show just their title.
            if (section.equals("Video Format")) content = "PAL";
            else if (section.equals("Units")) content = "Metric";
            if (content != null) {
                int texTop = y + 14;
                int texBot = y + sectionH - 2;
                int textY = texTop + Math.max(0, (texBot - texTop - font.f_92710_) / 2);
                graphics.m_280056_(font, content, textX, textY, COLOR_TEXT_DIM, true);
            }

            graphics.m_280618_(); // clearScissor
            y += sectionH + gap;
        }
    }

    // ─── Toolbar ───────────────────────────────────────────────────────────

    private void renderToolbar(GuiGraphics graphics, float mouseX, float mouseY) {
        // Top shadow
        graphics.m_280509_(
            layout.toolbarX, layout.toolbarY - 2,
            layout.toolbarX + layout.toolbarW, layout.toolbarY,
            COLOR_SHADOW_1
        );

        // Toolbar background
        graphics.m_280509_(
            layout.toolbarX, layout.toolbarY,
            layout.toolbarX + layout.toolbarW, layout.toolbarY + layout.toolbarH_actual,
            COLOR_SURFACE_300
        );
        // One-pixel top border drawn over the toolbar background.
        graphics.m_280509_(
            layout.toolbarX, layout.toolbarY,
            layout.toolbarX + layout.toolbarW, layout.toolbarY + 1,
            COLOR_BORDER
        );

        // ─ Draw pre-computed toolbar buttons ─
        Font font = this.f_96541_.f_91062_;
        for (ToolbarButton btn : toolbarButtons) {
            // Hover only changes the fill colour. Clicks are resolved separately in
            // handleToolbarClick with the same contains test.
            boolean hovered = btn.contains(mouseX, mouseY);
            int bgColor = hovered ? COLOR_PRIMARY_HOVER : COLOR_PRIMARY;
            graphics.m_280509_(btn.x(), btn.y(), btn.x() + btn.w(), btn.y() + btn.h(), bgColor);
            int textY = btn.y() + (btn.h() - font.f_92710_) / 2 + 1;
            // Label is centred horizontally in the button and placed one pixel below the vertical
            // centre.
            int textX = btn.x() + (btn.w() - font.m_92895_(btn.label())) / 2;
            graphics.m_280056_(font, btn.label(), textX, textY, 0xFF000000, false);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Input
    // ═════════════════════════════════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Tries targets in a fixed order: name fields, then children such as the element list,
        // then the toolbar band, then an element on the grid. The first handler that accepts the
        // press ends the search.
        if (layout.tooSmall) return false;

        // ─ Check EditBox hits FIRST (overlay widgets need priority) ─
        if (button == 0 && layout.settingsVisible) {
            // The name fields are tested before super, so a press on them is not taken by the list
            // or any other child.
            boolean craftHit = this.craftNameField != null && isInsideSection(mouseX, mouseY, 5);
            boolean pilotHit = this.pilotNameField != null && isInsideSection(mouseX, mouseY, 6);
            if (craftHit) {
                this.craftNameField.m_93692_(true);
                if (this.pilotNameField != null) this.pilotNameField.m_93692_(false);
                return true;
            }
            if (pilotHit) {
                this.pilotNameField.m_93692_(true);
                if (this.craftNameField != null) this.craftNameField.m_93692_(false);
                return true;
            }
            // Unfocus edit boxes when clicking elsewhere
            if (this.craftNameField != null) this.craftNameField.m_93692_(false);
            if (this.pilotNameField != null) this.pilotNameField.m_93692_(false);
        }

        // ─ Let children (element list) handle clicks ─
        if (super.m_6375_(mouseX, mouseY, button)) return true;

        // Only the primary button drives the toolbar and dragging.
        if (button != 0) return false;

        // ─ Check toolbar ─
        if (mouseY >= layout.toolbarY && mouseY < f_96544_) {
            // The whole band from the toolbar top to the window bottom, log bar included, is
            // consumed even when no button is hit.
            handleToolbarClick(mouseX, mouseY);
            return true;
        }

        // ─ Check grid drag (element hit test) ─
        if (layout.isInsideGrid(mouseX, mouseY)) {
            // Takes the first visible element under the pointer, in list order.
            String hit = hitTestGui(mouseX, mouseY);
            if (hit != null) {
                this.draggedElement = hit;
                this.isDragging = true;
                OsdElement elem = editingLayout.getElement(hit);
                if (elem != null) {
                    float gridMX = layout.mouseToGridX(mouseX);
                    float gridMY = layout.mouseToGridY(mouseY);
                    // Example: an element at x=4 pressed at grid x 5.5 gives an offset of 1.5.
                    // Moving the pointer to 9.0 later gives a raw x of 7.5 in m_7979_.
                    this.dragOffsetGridX = gridMX - elem.getX();
                    this.dragOffsetGridY = gridMY - elem.getY();
                }
                OsdLogger.builderDebug("Started drag on {}", hit);
                return true;
            }
        }

        return false;
    }

    /** Routes toolbar clicks to the appropriate action via pre-computed hit areas. */
    private void handleToolbarClick(double mouseX, double mouseY) {
        // The first button whose rectangle contains the point runs its action. The rest are not
        // checked.
        for (ToolbarButton btn : toolbarButtons) {
            if (btn.contains(mouseX, mouseY)) {
                btn.action().run();
                return;
            }
        }
    }

    /**
     * Children get the event first. Otherwise, while a drag is active, the element is moved to the
     * pointer minus the stored offset.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // ✅ Delegate to children (element list scroll/selection)
        if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) return true;

        if (this.isDragging && this.draggedElement != null) {
            OsdElement elem = editingLayout.getElement(this.draggedElement);
            OsdElementType type = OsdElementRegistry.get(this.draggedElement);
            if (elem != null && type != null) {
                // The raw grid position goes through OsdLayout.snapToHalf, then is clamped by
                // OsdGridHelper using the element's width in characters and height in lines. This
                // keeps its whole footprint inside the grid.
                float rawGridX = layout.mouseToGridX(mouseX) - this.dragOffsetGridX;
                float rawGridY = layout.mouseToGridY(mouseY) - this.dragOffsetGridY;
                float snappedX = OsdLayout.snapToHalf(rawGridX);
                float snappedY = OsdLayout.snapToHalf(rawGridY);
                float clampedX = OsdGridHelper.clampGridX(snappedX, type.getWidthChars());
                float clampedY = OsdGridHelper.clampGridY(snappedY, type.getHeightLines());
                // Written straight into editingLayout. Nothing is sent until saveLayout.
                elem.setX(clampedX);
                elem.setY(clampedY);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * While a drag is active it logs the final position, ends the drag and consumes the event
     * without calling super. Any other release goes to super.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.isDragging && this.draggedElement != null) {
            OsdElement elem = editingLayout.getElement(this.draggedElement);
            if (elem != null) {
                OsdLogger.builderDebug("Drag {} to ({}, {})",
                    this.draggedElement, elem.getX(), elem.getY());
            }
            this.isDragging = false;
            this.draggedElement = null;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** Returns true if mouseX/mouseY is inside the Nth settings section box. */
    private boolean isInsideSection(double mouseX, double mouseY, int sectionIndex) {
        // Uses the same section y as renderEditBoxInSection. A section starting at or below the
        // panel bottom never reports a hit, even though its field object exists.
        int y = layout.elemBoxTop + sectionIndex * (layout.settSectionH + layout.settGap);
        int sectionBottom = y + layout.settSectionH;
        int panelBottom = layout.elemBoxTop + layout.elemBoxH;
        if (y >= panelBottom || sectionBottom <= layout.elemBoxTop) return false;
        return mouseX >= layout.settPanelX && mouseX < layout.settPanelX + layout.settPanelW
            && mouseY >= y && mouseY < sectionBottom;
    }

    /**
     * A focused field gets the character first. If the field declines it, or nothing is focused,
     * it falls through to super.
     */
    @Override
    public boolean m_5534_(char typedChar, int modifiers) {
        // ✅ Delegate to edit boxes first (when focused)
        if (this.craftNameField != null && this.craftNameField.m_93696_()
            && this.craftNameField.m_5534_(typedChar, modifiers)) {
            return true;
        }
        if (this.pilotNameField != null && this.pilotNameField.m_93696_()
            && this.pilotNameField.m_5534_(typedChar, modifiers)) {
            return true;
        }
        return super.m_5534_(typedChar, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // F3: toggle debug overlay
        if (keyCode == GLFW.GLFW_KEY_F3) {
            // F3 is checked before the fields, so it toggles the overlay even while a name field
            // has focus and is never typed into a field.
            this.debugOverlay = !this.debugOverlay;
            return true;
        }
        // ✅ Delegate to edit boxes first (when focused)
        if (this.craftNameField != null && this.craftNameField.m_93696_()
            && this.craftNameField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (this.pilotNameField != null && this.pilotNameField.m_93696_()
            && this.pilotNameField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * After super, each name field that exists gets its m_94120_ call once per invocation.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // ✅ Tick edit boxes
        if (this.craftNameField != null) this.craftNameField.m_94120_();
        if (this.pilotNameField != null) this.pilotNameField.m_94120_();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Logic
    // ═════════════════════════════════════════════════════════════════════════════

    /** Finds which visible element is under the given mouse position via coordinate math. */
    private String hitTestGui(double mouseX, double mouseY) {
        // Checks elements in getVisibleElements order and returns the first one whose footprint
        // holds the point, using the same half-open bounds as the hover highlight. It returns null
        // when nothing matches.
        for (OsdElement elem : editingLayout.getVisibleElements()) {
            OsdElementType type = OsdElementRegistry.get(elem.getName());
            if (type == null) continue;

            float sx = layout.gridToScreenX(elem.getX());
            float sy = layout.gridToScreenY(elem.getY());
            float totalW = type.getWidthChars() * layout.cellW;
            float totalH = type.getHeightLines() * layout.cellH;

            if (mouseX >= sx && mouseX < sx + totalW &&
                mouseY >= sy && mouseY < sy + totalH) {
                return elem.getName();
            }
        }
        return null;
    }

    /**
     * Full save: applies the settings fields, stores the edited layout on the drone,
     * sends it to the server, and closes the screen.
     */
    private void saveLayout() {
        // ─ Apply settings fields ─
        if (this.craftNameField != null && drone.getConfig() != null) {
            // Trimmed input is used. An empty craft name is saved as CRAFT, and the config packet
            // is sent only when both the field and the drone config exist.
            String craftName = this.craftNameField.m_94155_().trim();
            drone.getConfig().setDroneName(craftName.isEmpty() ? "CRAFT" : craftName);
            // The server's drone gets the same config, as the tuning screen sends it.
            ModNetwork.CHANNEL.sendToServer(new DroneConfigPacket(drone.m_19879_(), drone.getConfig()));
        }
        if (this.pilotNameField != null) {
            String pilotName = this.pilotNameField.m_94155_().trim();
            OsdElement pilotElem = editingLayout.getElement("PILOT_NAME");
            if (pilotElem != null) {
                // An empty pilot name stores null custom text. The next screen opened then falls
                // back to the player name or PILOT.
                pilotElem.setCustomText(pilotName.isEmpty() ? null : pilotName.toUpperCase());
            }
        }

        // ─ Update in-memory layout and send to server ─
        drone.setOsdLayout(editingLayout);
        // Sent after the field values are applied, so the packet carries the updated PILOT_NAME
        // text.
        ModNetwork.CHANNEL.sendToServer(
            new OsdLayoutPacket(drone.m_19879_(), editingLayout)
        );
        OsdLogger.builderInfo("Layout saved for drone {}", drone.m_19879_());
        // m_7379_ logs the close before passing it to super.
        this.m_7379_();
    }

    /** Resets the layout to factory defaults and refreshes the screen. */
    private void resetToDefaults() {
        // Replace layout
        editingLayout = OsdLayout.defaults();

        // Rebuild the list widget with the fresh layout
        this.m_169411_(this.elementList);
        // The old list was removed with m_169411_ before this one is added with m_7787_, so only
        // the list bound to the new layout receives input. The bounds reuse the current
        // ScreenLayout.
        this.elementList = new OsdElementList(this,
            layout.listX, layout.listY, layout.listW, layout.listH,
            editingLayout, () -> {}
        );
        this.m_7787_(this.elementList);

        // Re-initialize settings fields from the drone config / player name
        if (this.craftNameField != null) {
            // Restores the drone's stored name, or CRAFT without a config. The field's responder
            // still decides the preview text.
            String defaultName = drone.getConfig() != null ? drone.getConfig().getDroneName() : "CRAFT";
            this.craftNameField.m_94144_(defaultName);
        }

        if (this.pilotNameField != null) {
            // Unlike the setup in m_7856_, this skips the PILOT_NAME element's custom text and
            // goes straight to the player name or PILOT.
            String defaultPilot = this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.m_36316_().getName().toUpperCase() : "PILOT";
            this.pilotNameField.m_94144_(defaultPilot);
        }

        OsdLogger.builderInfo("Layout reset to defaults for drone {}", drone.m_19879_());
    }

    /** Exports the current layout via OsdLayoutIO and reports the result in the log bar. */
    private void exportLayout() {
        // A missing config only writes a warning. No status message appears in the log bar.
        if (drone.getConfig() == null) {
            OsdLogger.builderWarn("Cannot export layout \u2014 drone config is null");
            return;
        }
        String craftName = drone.getConfig().getDroneName();
        try {
            // OsdLayoutIO picks the output path from the layout and the craft name. Only its file
            // name is shown in the status line.
            Path exported = OsdLayoutIO.exportLayout(editingLayout, craftName);
            OsdLogger.builderInfo("Exported layout to {}", exported.getFileName());
            statusMessage = "Exported: " + exported.getFileName();
            statusMessageExpiry = System.currentTimeMillis() + 5000;
        } catch (Exception e) {
            OsdLogger.builderWarn("Failed to export layout: {}", e.getMessage());
            OsdLogger.layoutError("Export stack trace", e);
            statusMessage = "Export failed: " + e.getMessage();
            statusMessageExpiry = System.currentTimeMillis() + 5000;
        }
    }

    /** Opens the import screen; the imported layout is applied in-memory only —
     *  the user must click Save to persist. */
    private void openImportScreen() {
        // The callback swaps in the imported layout and rebuilds the list the same way
        // resetToDefaults does. The drone and the server are untouched until Save.
        this.f_96541_.m_91152_(new OsdImportScreen(this, importedLayout -> {
            this.editingLayout = importedLayout;
            // Rebuild list widget with the imported layout
            this.m_169411_(this.elementList);
            this.elementList = new OsdElementList(this,
                layout.listX, layout.listY, layout.listW, layout.listH,
                editingLayout, () -> {}
            );
            this.m_7787_(this.elementList);
            OsdLogger.builderInfo("Imported layout applied for drone {}", drone.m_19879_());
        }));
    }

    @Override
    public void m_6574_(Minecraft mc, int newWidth, int newHeight) {
        // The new size is stored in the fields that ScreenLayout construction and rendering read
        // before it is passed on to super.
        this.f_96543_ = newWidth;
        this.f_96544_ = newHeight;
        super.m_6574_(mc, newWidth, newHeight);
    }

    @Override
    public void m_7379_() {
        OsdLogger.builderInfo("Screen closed for drone {}", drone.m_19879_());
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
