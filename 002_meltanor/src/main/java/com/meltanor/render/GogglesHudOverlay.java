package com.meltanor.render;

import com.meltanor.FPVMod;
import com.meltanor.client.BatteryManager;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.SignalManager;
import com.meltanor.client.Transforms;
import com.meltanor.client.osd.BootStateManager;
import com.meltanor.client.osd.Max7456CellBuffer;
import com.meltanor.client.osd.McmRenderer;
import com.meltanor.client.osd.OsdElement;
import com.meltanor.client.osd.OsdElementRegistry;
import com.meltanor.client.osd.OsdElementType;
import com.meltanor.client.osd.OsdLayout;
import com.meltanor.client.osd.OsdRenderContext;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.physics.PhysicsState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * HUD overlay for FPV Goggles.
 * Renders MCM font OSD using the MAX7456-accurate cell buffer.
 */
@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GogglesHudOverlay {

    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int OUTLINE_COLOR = 0xFF000000;

    private static OsdLayout cachedLayout = null;
    private static java.util.UUID cachedLayoutDroneId = null;

    /** Frozen OSD snapshot for no-signal mode. */
    private static Max7456CellBuffer frozenOsdBuffer = null;

    // Boot screen CMS help texts
    private static final String CMS_HELP_TEXT1 = "MENU:THR MID";
    private static final String CMS_HELP_TEXT2 = "";
    private static final String CMS_HELP_TEXT3 = "+ PITCH UP";
    private static final String BOOT_VERSION = ""; // optional version string

    /** Draws text with black outline — 4 neighbors + 1 fill. */
    static void drawOutlinedString(GuiGraphics graphics, Font font, String text, int x, int y) {
        graphics.m_280056_(font, text, x - 1, y, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x + 1, y, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y - 1, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y + 1, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y, TEXT_COLOR, false);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Pre event) {
        // Only render during chat panel pass
        if (event.getOverlay() != VanillaGuiOverlay.CHAT_PANEL.type()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) {
            return;
        }

        ItemStack equippedHelmet = player.m_6844_(EquipmentSlot.HEAD);
        if (!(equippedHelmet.m_41720_() instanceof FpvGogglesItem)) {
            return;
        }

        java.util.UUID playerUuid = player.m_20148_();
        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = mc.m_91268_().m_85441_();
        int screenHeight = mc.m_91268_().m_85442_();

        Optional<java.util.UUID> activeDrone = FPVMod.getActiveDroneId(playerUuid);

        // OFF state check
        if (activeDrone.isEmpty()) {
            frozenOsdBuffer = null;
            cachedLayout = null;
            cachedLayoutDroneId = null;
            return;
        }

        // Undo GUI scale so drawing uses raw window pixels
        double guiScale = mc.m_91268_().m_85449_();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(
                1.0f / (float) guiScale,
                1.0f / (float) guiScale,
                1.0f);

        // No-signal state check
        Optional<java.util.UUID> linkedDroneId =
                FpvGogglesItem.getLinkedDroneId(equippedHelmet);
        Optional<java.util.UUID> effectiveDroneId =
                activeDrone.isPresent() ? activeDrone : linkedDroneId;

        if (effectiveDroneId.isPresent()) {
            java.util.UUID droneId = effectiveDroneId.get();
            boolean noSignal = FpvStatusChecker.hasNoSignalState(droneId);

            // Armed but drone entity missing: treat as no signal.
            // When disarmed, entity may not be loaded — never trigger NO SIGNAL.
            if (!noSignal && FPVMod.isArmed(playerUuid)) {
                Optional<DroneEntity> checkDrone = FPVMod.getActiveDrone(playerUuid);
                if (checkDrone.isEmpty()) {
                    noSignal = true;
                }
            }

            if (noSignal) {
                renderNoSignalScreen(graphics, mc, screenWidth, screenHeight);
                renderOSD(graphics, mc, player, screenWidth, screenHeight, true);
                // Pop the matrix push before returning early
                graphics.m_280168_().m_85849_();
                return;
            }
        }

        // Battery check — only skip OSD if no battery AND not booting.
        // Disarmed drone still renders OSD if it has a battery.
        // During boot, drone entity may not be loaded yet — show boot screen.
        Optional<DroneEntity> osdDrone = FPVMod.getActiveDrone(playerUuid);
        boolean hasBattery = osdDrone.map(DroneEntity::hasBattery).orElse(false);
        if (!hasBattery && !BootStateManager.getInstance().isBootActive()) {
            // No battery and not booting — black/OFF state. Pop matrix and bail.
            graphics.m_280168_().m_85849_();
            return;
        }
        renderOSD(graphics, mc, player, screenWidth, screenHeight, false);

        graphics.m_280168_().m_85849_();
    }

    // ========== No Signal Screen ==========

    private static void renderNoSignalScreen(GuiGraphics graphics, Minecraft mc,
                                              int screenWidth, int screenHeight) {
        LowResRenderer lowRes = LowResRenderer.getInstance();

        // Try to render frozen frame from LowResRenderer
        java.util.UUID droneId = FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).orElse(null);
        if (droneId == null) {
            // Fall back to the drone linked to the worn goggles
            droneId = FpvGogglesItem.getLinkedDroneId(mc.f_91074_.m_6844_(EquipmentSlot.HEAD)).orElse(null);
        }
        boolean hasFrozen = droneId != null && lowRes.hasFrozenFrame(droneId);

        if (hasFrozen) {
            // Render frozen FPV frame as full-screen background
            lowRes.renderFrozenFrame(droneId, mc.m_91385_());
        } else {
            // Fallback: black screen when no frozen frame available
            graphics.m_280509_(0, 0, screenWidth, screenHeight, 0xFF000000);
        }
    }

    // ========== OSD (MAX7456 Cell Buffer) ==========

    private static void renderOSD(GuiGraphics graphics, Minecraft mc,
                                    Player player, int screenWidth, int screenHeight,
                                    boolean noSignal) {
        // Bind live data to the OSD element registry
        OsdElementRegistry.bindLiveData();
        McmRenderer.ensureLoaded();

        Font font = mc.f_91062_;

        // Read drone state
        java.util.UUID playerUuid = player.m_20148_();
        BatteryManager bat = BatteryManager.getInstance();
        Optional<DroneEntity> drone = FPVMod.getActiveDrone(playerUuid);
        float totalWeightGrams = drone.map(DroneEntity::getTotalWeight).orElse(580f); // default ~580g

        // Sync and tick the battery simulation only while the signal is alive;
        // in no-signal mode BatteryManager stays frozen at its last state.
        if (!noSignal) {
            // Sync hasBattery + motorsArmed from drone data
            drone.ifPresent(d -> {
                bat.setHasBattery(d.hasBattery());
                bat.setMotorsArmed(d.areMotorsArmed());
                if (d.hasBattery()) {
                    bat.setBatteryCells(d.getBattery().getCells());
                }
            });

            // Feed local throttle + weight to client-side battery simulation.
            bat.tick(ControllerReader.getThrottle(), totalWeightGrams);

            // Battery dead: force no signal unless in grace period
            if (bat.isDead() && !com.meltanor.client.SignalManager.getInstance().isInGracePeriod()) {
                com.meltanor.client.SignalManager.getInstance().forceNoSignal();
                // Mirror to FpvStatusChecker
                com.meltanor.FPVMod.getActiveDroneId(playerUuid)
                    .ifPresent(com.meltanor.client.FpvStatusChecker::markSignalLost);
            }
        }

        // Battery was already ticked above in non-noSignal block.
        SignalManager signal = SignalManager.getInstance();

        // Physics state
        PhysicsState physics = FPVMod.getPhysicsState(playerUuid);

        // OsdLayout: use drone's serialized layout, fall back to cached or defaults.
        // Clear cached layout when switching to a different drone so new config applies.
        DroneEntity rawDrone = drone.orElse(null);
        if (rawDrone != null) {
            java.util.UUID currentDroneId = rawDrone.m_20148_();
            if (cachedLayoutDroneId == null || !cachedLayoutDroneId.equals(currentDroneId)) {
                cachedLayout = null;
                cachedLayoutDroneId = currentDroneId;
                frozenOsdBuffer = null;
            }
            OsdLayout droneLayout = rawDrone.getOsdLayout();
            if (droneLayout != null) cachedLayout = droneLayout;
        }
        OsdLayout layout = cachedLayout != null ? cachedLayout : OsdLayout.defaults();

        // Grid: 12×18 integer cells in a 360×288 virtual grid.
        // Integer scale (at least 2) that fits the grid into the screen.
        int scaleByH = Math.max(2, screenHeight / 288);
        int scaleByW = Math.max(2, screenWidth / 360);
        int scale = Math.min(scaleByH, scaleByW);

        float charWidth  = 12 * scale;   // float — matches sub-char render math
        float charHeight = 18 * scale;
        float osdWidth   = charWidth * Max7456CellBuffer.COLS;
        float osdHeight  = charHeight * Max7456CellBuffer.ROWS;
        float offsetX    = Math.round((screenWidth  - osdWidth)  / 2f);
        float offsetY    = Math.round((screenHeight - osdHeight) / 2f);

        float glyphScale = charHeight / font.f_92710_;

        OsdRenderContext ctx = new OsdRenderContext(
                drone.orElse(null), bat, signal, physics, player,
                graphics, font, screenWidth, screenHeight,
                glyphScale, charWidth, charHeight, offsetX, offsetY, noSignal);

        // ---- Boot logo phase: draw the splash screen instead of the OSD ----
        if (!noSignal && BootStateManager.getInstance().getPhase() == BootStateManager.Phase.LOGO) {
            renderBootLogo(cellBuffer, offsetX, offsetY, charWidth, charHeight, graphics, screenWidth, screenHeight);
            return;
        }

        // ---- Fill the cell buffer ----
        // No-signal: reuse the frozen snapshot with live warnings on top.
        // Otherwise: render all elements into a fresh buffer and snapshot it.
        Max7456CellBuffer renderBuffer;
        if (noSignal && frozenOsdBuffer != null) {
            // Copy frozen chars, then overlay warnings.
            cellBuffer.clear();
            for (int r = 0; r < Max7456CellBuffer.ROWS; r++) {
                for (int c = 0; c < Max7456CellBuffer.COLS; c++) {
                    char ch = frozenOsdBuffer.getChar(c, r);
                    if (ch != 0) {
                        cellBuffer.writeChar(c, r, ch,
                                frozenOsdBuffer.getOffsetX(c, r),
                                frozenOsdBuffer.getOffsetY(c, r));
                    }
                }
            }
            // Overlay live warnings only, clearing their cells first
            for (OsdElement elem : layout.getVisibleElements()) {
                if ("WARNINGS".equals(elem.getName()) || "DISARMED".equals(elem.getName())) {
                    OsdElementType type = OsdElementRegistry.get(elem.getName());
                    if (type != null) {
                        int w = type.getWidthChars();
                        int bc = (int) Math.floor(elem.getX());
                        int br = (int) Math.floor(elem.getY());
                        for (int c = bc; c < bc + w && c < Max7456CellBuffer.COLS; c++)
                            if (c >= 0 && br >= 0 && br < Max7456CellBuffer.ROWS)
                                cellBuffer.writeChar(c, br, (char) 0);
                        writeWarningsToBuffer(elem, ctx, type);
                    }
                }
            }
            renderBuffer = cellBuffer;
        } else {
            cellBuffer.clear();

            // Pass 1: BACKGROUND elements
            for (OsdElement elem : layout.getVisibleElements()) {
                if (isBackgroundElement(elem.getName())) {
                    writeElementToBuffer(elem, ctx);
                }
            }

            // Pass 2: REGULAR elements
            for (OsdElement elem : layout.getVisibleElements()) {
                if (!isBackgroundElement(elem.getName()) && !isForegroundElement(elem.getName())) {
                    writeElementToBuffer(elem, ctx);
                }
            }

            // Pass 3: FOREGROUND elements (crosshair on top)
            for (OsdElement elem : layout.getVisibleElements()) {
                if (isForegroundElement(elem.getName())) {
                    writeElementToBuffer(elem, ctx);
                }
            }

            // Snapshot for no-signal mode (only when signal is alive)
            if (!noSignal) {
                frozenOsdBuffer = cellBuffer.snapshot();
            }
            renderBuffer = cellBuffer;
        }

        // ---- Flush entire cell buffer to screen ----
        // One draw call per non-empty cell.
        for (int row = 0; row < Max7456CellBuffer.ROWS; row++) {
            for (int col = 0; col < Max7456CellBuffer.COLS; col++) {
                char ch = renderBuffer.getChar(col, row);
                if (ch == 0) continue;
                float subX = renderBuffer.getOffsetX(col, row);
                float subY = renderBuffer.getOffsetY(col, row);
                float screenX = offsetX + (col + subX) * charWidth;
                float screenY = offsetY + (row + subY) * charHeight;
                McmRenderer.drawOutlinedGrid(
                        graphics,
                        String.valueOf(ch),
                        Math.round(screenX),
                        Math.round(screenY),
                        charWidth,
                        charHeight);
            }
        }
    }

    /** Renders the boot splash screen: static logo, version text and CMS help. */
    private static void renderBootLogo(Max7456CellBuffer buf,
                                        float offsetX, float offsetY,
                                        float charW, float charH,
                                        GuiGraphics graphics,
                                        int screenW, int screenH) {
        buf.clear();

        int midX = 15; // center column
        int midY = 8;  // center row

        // Draw logo using static font chars from 0xE0A0
        // 24 columns × 5 rows, horizontally centered, ending above the center row
        int logoW = 24, logoH = 5;
        int startX = midX - logoW / 2;
        int startY = midY - logoH;
        for (int row = 0; row < logoH; row++) {
            for (int col = 0; col < logoW; col++) {
                char ch = (char)(0xE0A0 + row * logoW + col);
                float cx = offsetX + (startX + col) * charW;
                float cy = offsetY + (startY + row) * charH;
                McmRenderer.drawPlainGrid(graphics, String.valueOf(ch),
                        Math.round(cx), Math.round(cy), charW, charH);
            }
        }

        // Version text, right-aligned to the logo's right edge
        int vX = midX + 12 - BOOT_VERSION.length();
        int vY = midY;
        float vx = offsetX + vX * charW;
        float vy = offsetY + vY * charH;
        McmRenderer.drawOutlinedGrid(graphics, BOOT_VERSION,
                Math.round(vx), Math.round(vy), charW, charH);

        // CMS help text below the logo
        String[] helpLines = {CMS_HELP_TEXT1, CMS_HELP_TEXT2, CMS_HELP_TEXT3};
        int[] helpY = {midY + 2, midY + 3, midY + 4};
        int[] helpX = {midX - 8, midX - 4, midX - 4};

        for (int i = 0; i < helpLines.length; i++) {
            float hx = offsetX + helpX[i] * charW;
            float hy = offsetY + helpY[i] * charH;
            McmRenderer.drawOutlinedGrid(graphics, helpLines[i],
                    Math.round(hx), Math.round(hy), charW, charH);
        }
    }

    // === Element layer classification ===

    // ---- Cell buffer — render pipeline translates all OSD state → grid cells ----
    private static final Max7456CellBuffer cellBuffer = new Max7456CellBuffer();

    // ---- Artificial horizon cache — only recomputed at a fixed interval ----
    private static final long OSD_REFRESH_INTERVAL_MS = 166; // ~6 Hz
    private static long lastHorizonUpdateMs = 0;
    private static int[] cachedHorizonY = null;    // [9] pixel values
    private static int[] cachedHorizonSub = null;  // [9] sub-char char indices
    private static int[] cachedHorizonRow = null;  // [9] row indices

    private static boolean isBackgroundElement(String name) {
        return switch (name) {
            case "HORIZON_SIDEBARS", "CRAFT_NAME", "PILOT_NAME" -> true;
            default -> false;
        };
    }

    private static boolean isForegroundElement(String name) {
        return "CROSSHAIRS".equals(name);
    }

    /**
     * Writes one OSD element into the cell buffer.
     * Reads positions from the OsdElement.
     * Uses writeChar/writeString for cell-accurate rendering.
     */
    private static void writeElementToBuffer(OsdElement elem, OsdRenderContext ctx) {
        OsdElementType type = OsdElementRegistry.get(elem.getName());
        if (type == null) return;

        // Positions are in grid coordinates (30×16).
        // Write directly into cell buffer at these coordinates.
        float gridX = elem.getX();
        float gridY = elem.getY();

        switch (elem.getName()) {
            case "ARTIFICIAL_HORIZON" -> {
                writeHorizonToBuffer(elem, ctx);
            }
            case "HORIZON_SIDEBARS" -> {
                writeSidebarsToBuffer(ctx);
            }
            case "COMPASS_BAR" -> {
                writeCompassToBuffer(elem, ctx);
            }
            case "CROSSHAIRS" -> {
                int baseCol = (int) Math.floor(gridX);
                float subX = gridX - baseCol;
                float subY = gridY - (int) Math.floor(gridY);
                int baseRow = (int) Math.floor(gridY);
                cellBuffer.writeChar(baseCol, baseRow, (char) 0xE072, subX, subY);
                cellBuffer.writeChar(baseCol + 1, baseRow, (char) 0xE073, subX, subY);
                cellBuffer.writeChar(baseCol + 2, baseRow, (char) 0xE074, subX, subY);
            }
            case "WARNINGS" -> {
                writeWarningsToBuffer(elem, ctx, type);
            }
            case "DISARMED" -> {
                writeWarningsToBuffer(elem, ctx, type);
            }
            case "CRAFT_NAME", "PILOT_NAME" -> {
                writeCenteredTextToBuffer(elem, ctx, type);
            }
            default -> {
                String text = type.renderText(ctx);
                if (text == null || text.isEmpty()) return;
                if (type.getHeightLines() > 1 && text.length() > type.getWidthChars()) {
                    int w = type.getWidthChars();
                    for (int row = 0; row < type.getHeightLines(); row++) {
                        int start = row * w;
                        int end = Math.min(start + w, text.length());
                        if (start >= text.length()) break;
                        cellBuffer.writeString(gridX, gridY + row, text.substring(start, end));
                    }
                } else {
                    cellBuffer.writeString(gridX, gridY, text);
                }
            }
        }
    }

    private static void writeHorizonToBuffer(OsdElement elem, OsdRenderContext ctx) {
        if (ctx.physics == null) return;
        final int AH_SYMBOL_COUNT = 9;
        final int AH_PIXELS_PER_ROW = 9;
        final int AH_ROWS = 9;
        final int maxPitchTenths = 200;
        final int maxRollTenths = 400;

        // Throttle horizon computation: only re-run at ~6 Hz.
        // Between refreshes, replay the cached y/sub/row values.
        long now = System.currentTimeMillis();
        boolean needsUpdate = cachedHorizonY == null ||
                (now - lastHorizonUpdateMs) >= OSD_REFRESH_INTERVAL_MS;

        if (needsUpdate) {
            lastHorizonUpdateMs = now;

            if (cachedHorizonY == null) {
                cachedHorizonY = new int[AH_SYMBOL_COUNT];
                cachedHorizonSub = new int[AH_SYMBOL_COUNT];
                cachedHorizonRow = new int[AH_SYMBOL_COUNT];
            }

            // Compute world Euler angles (pitch, roll) in degrees.
            Vector3f look = ctx.physics.getDroneLook();
            Vector3f up = ctx.physics.getDroneUp();
            float[] angles = Transforms.getWorldEulerAngles(look, up);
            int pitchTenths = (int)(angles[1] * 10);
            int rollTenths = (int)(angles[2] * 10);

            int clampedRoll = Math.max(-maxRollTenths, Math.min(maxRollTenths, rollTenths));
            int clampedPitch = Math.max(-maxPitchTenths, Math.min(maxPitchTenths, pitchTenths));

            // Pitch to pixel offset, shifted so the level line sits mid-element
            int scaledPitchAngle = clampedPitch * 25 / maxPitchTenths;
            scaledPitchAngle -= 41;

            for (int i = 0; i < AH_SYMBOL_COUNT; i++) {
                int x = i - (AH_SYMBOL_COUNT - 1) / 2;
                int y = -clampedRoll * x / 64 - scaledPitchAngle;

                cachedHorizonY[i] = y;
                if (y >= 0 && y <= AH_PIXELS_PER_ROW * AH_ROWS) {
                    cachedHorizonSub[i] = y % AH_PIXELS_PER_ROW;
                    cachedHorizonRow[i] = y / AH_PIXELS_PER_ROW;
                }
            }
        }

        // Write horizon symbols to cell buffer using cached row/sub values
        int baseCol = Math.round(elem.getX());
        int baseRow = Math.round(elem.getY());
        for (int i = 0; i < AH_SYMBOL_COUNT; i++) {
            int y = cachedHorizonY[i];
            if (y >= 0 && y <= AH_PIXELS_PER_ROW * AH_ROWS) {
                char barChar = (char) (0xE080 + cachedHorizonSub[i]);
                cellBuffer.writeChar(baseCol + i, baseRow + cachedHorizonRow[i], barChar);
            }
        }
    }

    private static void writeSidebarsToBuffer(OsdRenderContext ctx) {
        if (ctx.physics == null) return;

        int centerRow = 8;
        int leftCol = 10;
        int rightCol = 19;

        // Sidebars: rows 5-11, arrows in the middle row
        for (int r = 0; r < 7; r++) {
            int row = centerRow - 3 + r;
            char leftChar = (r == 3) ? (char)0xE003 : (char)0xE013;
            char rightChar = (r == 3) ? (char)0xE002 : (char)0xE013;
            cellBuffer.writeChar(leftCol, row, leftChar);
            cellBuffer.writeChar(rightCol, row, rightChar);
        }
    }

    private static void writeCompassToBuffer(OsdElement elem, OsdRenderContext ctx) {
        float yaw = OsdElementRegistry.getYaw(ctx);
        // OSD font heading glyphs: W 0xE01B, N 0xE018, E 0xE01A, S 0xE019, line 0xE01D, divided line 0xE01C
        char[] compassBar = {0xE01B, 0xE01D, 0xE01C, 0xE01D, 0xE018, 0xE01D, 0xE01C, 0xE01D,
                0xE01A, 0xE01D, 0xE01C, 0xE01D, 0xE019, 0xE01D, 0xE01C, 0xE01D,
                0xE01B, 0xE01D, 0xE01C, 0xE01D, 0xE018, 0xE01D, 0xE01C, 0xE01D};
        int heading = (int) yaw;
        heading = (heading + 360) % 360;
        int offset = heading * 16 / 360 % 16;

        float gridX = elem.getX();
        float gridY = elem.getY();
        int baseCol = (int) Math.floor(gridX);
        int baseRow = (int) Math.floor(gridY);
        float subX = gridX - baseCol;
        float subY = gridY - baseRow;
        for (int i = 0; i < 9; i++) {
            cellBuffer.writeChar(baseCol + i, baseRow, compassBar[offset + i], subX, subY);
        }
    }

    private static void writeWarningsToBuffer(OsdElement elem, OsdRenderContext ctx,
                                               OsdElementType type) {
        String text = type.renderText(ctx);
        if (text == null || text.isEmpty()) return;
        int elemWidth = type.getWidthChars();
        int textLen = text.length();
        float offsetCols = Math.max(0, (elemWidth - textLen) / 2f);
        cellBuffer.writeString(elem.getX() + offsetCols, elem.getY(), text);
    }

    private static void writeCenteredTextToBuffer(OsdElement elem, OsdRenderContext ctx,
                                                    OsdElementType type) {
        String text = type.renderText(ctx);
        if (text == null || text.isEmpty()) return;
        int elemWidth = type.getWidthChars();
        int textLen = text.length();
        float offsetCols = Math.max(0, (elemWidth - textLen) / 2f);
        cellBuffer.writeString(elem.getX() + offsetCols, elem.getY(), text);
    }
}
