/*
 * Holds a layout of on-screen display elements keyed by name in insertion order, each placed in
 * grid cells of a GRID_COLS by GRID_ROWS grid. Layouts come either from the registry's element
 * types through defaults(), or from a saved tag through fromNbt(). fromNbt() drops unregistered
 * names and clamps each element so its full width and height stay on the grid. toNbt() writes the
 * elements back in map order. snapToHalf() rounds a coordinate to half-cell steps, matching
 * fractional default positions such as 13.5.
 */
package com.meltanor.client.osd;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * OSD layout: named elements placed on a 30x16 character grid.
 */
public class OsdLayout {

    public static final int GRID_COLS = 30;
    public static final int GRID_ROWS = 16;

    /**
     * Keyed by element name; LinkedHashMap keeps insertion order, which sets the order of toNbt
     * output and of getAllElements, and replacing an existing key keeps its original position.
     */
    private final Map<String, OsdElement> elements;

    public OsdLayout() {
        this.elements = new LinkedHashMap<>();
    }

    private OsdLayout(Map<String, OsdElement> elements) {
        this.elements = new LinkedHashMap<>(elements);
    }

    public OsdElement getElement(String name) {
        return elements.get(name);
    }

    /**
     * Builds a fresh list on each call, so later changes to the layout do not show in it; hidden
     * elements are left out.
     */
    public Collection<OsdElement> getVisibleElements() {
        return elements.values().stream()
                .filter(OsdElement::isVisible)
                .collect(Collectors.toList());
    }

    public void setElement(String name, OsdElement element) {
        elements.put(name, element);
    }

    /**
     * Live read-only view: it reflects later setElement calls, and attempts to modify it through
     * the view throw UnsupportedOperationException.
     */
    public Collection<OsdElement> getAllElements() {
        return Collections.unmodifiableCollection(elements.values());
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // The grid size is written alongside the elements, but fromNbt does not read it back;
        // clamping uses the current constants.
        tag.m_128405_("gridCols", GRID_COLS);
        tag.m_128405_("gridRows", GRID_ROWS);
        ListTag elementList = new ListTag();
        for (OsdElement elem : elements.values()) {
            elementList.add(elem.toNbt());
        }
        tag.m_128365_("elements", elementList);
        return tag;
    }

    public static OsdLayout fromNbt(CompoundTag tag) {
        // A null tag, or one for which m_128456_ returns true, falls back to the full default
        // layout rather than an empty one.
        if (tag == null || tag.m_128456_()) {
            return defaults();
        }
        OsdLayout layout = new OsdLayout();
        ListTag list = tag.m_128437_("elements", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag elemTag = list.m_128728_(i);
            String name = elemTag.m_128461_("name");
            // Names the registry does not know are skipped, so the result holds only registered
            // elements found in the tag; registered elements absent from the tag are not added.
            if (OsdElementRegistry.get(name) == null) continue;
            OsdElement elem = OsdElement.fromNbt(elemTag);
            OsdElementType type = OsdElementRegistry.get(name);
            // The clamp keeps the top-left corner far enough from the edges that the whole element
            // fits: for a type 5 characters wide, maxX is 25, so x = 28 becomes 25 and x = -1
            // becomes 0. A type wider than the grid gives a negative max, and the outer max then
            // pins x at 0.
            float maxX = GRID_COLS - type.getWidthChars();
            float maxY = GRID_ROWS - type.getHeightLines();
            float clampedX = Math.max(0, Math.min(maxX, elem.getX()));
            float clampedY = Math.max(0, Math.min(maxY, elem.getY()));
            if (clampedX != elem.getX() || clampedY != elem.getY()) {
                elem.setX(clampedX);
                elem.setY(clampedY);
            }
            // A repeated name in the tag replaces the earlier entry.
            layout.elements.put(name, elem);
        }
        return layout;
    }

    /**
     * Creates one element per registered type, taking positions from the built-in table or else
     * the type's own default X and Y, used as-is without the clamp fromNbt applies. Example:
     * FLYMODE gets (13.5, 11) and is visible, while GPS_SATS gets (24, 2) and starts hidden.
     */
    public static OsdLayout defaults() {
        OsdLayout layout = new OsdLayout();
        for (OsdElementType type : OsdElementRegistry.getAll()) {
            boolean visible = isDefaultVisible(type.getName());
            float[] pos = getDefaultPosition(type.getName());
            float x = pos != null ? pos[0] : type.getDefaultX();
            float y = pos != null ? pos[1] : type.getDefaultY();
            layout.elements.put(type.getName(), new OsdElement(type.getName(), x, y, visible));
        }
        return layout;
    }

    /**
     * Any name not listed here starts hidden.
     */
    private static boolean isDefaultVisible(String name) {
        return switch (name) {
            case "RSSI_VALUE", "LINK_QUALITY",
                 "MAIN_BATT_VOLTAGE", "AVG_CELL_VOLTAGE",
                 "CURRENT_DRAW", "MAH_DRAWN",
                 "COMPASS_BAR", "FLYMODE", "THROTTLE_POSITION",
                 "CROSSHAIRS", "ARTIFICIAL_HORIZON",
                 "WARNINGS", "DISARMED", "TIMER_1", "CRAFT_NAME", "PILOT_NAME" -> true;
            default -> false;
        };
    }

    /**
     * Coordinates are in grid cells, column then row, and may be fractional to sit between cells;
     * a null result means no table entry, so defaults() uses the type's own position.
     */
    private static float[] getDefaultPosition(String name) {
        return switch (name) {
            // ── Top-right stats ──
            case "RSSI_VALUE" -> new float[]{23, 2};
            case "LINK_QUALITY" -> new float[]{23, 3};
            case "RSSI_DBM_VALUE" -> new float[]{23, 1};

            case "MAIN_BATT_VOLTAGE" -> new float[]{1, 11};
            case "AVG_CELL_VOLTAGE" -> new float[]{1, 12};
            case "CURRENT_DRAW" -> new float[]{1, 10};
            case "MAH_DRAWN" -> new float[]{1, 9};
            case "BATT_REMAINING_PERCENT" -> new float[]{12, 3};
            case "POWER" -> new float[]{23, 14};
            case "BATT_REMAINING_CAPACITY" -> new float[]{1, 11};
            case "OSD_EFFICIENCY" -> new float[]{1, 14};
            case "MAIN_BATT_USAGE" -> new float[]{8, 14};
            case "ALTITUDE" -> new float[]{23, 12};
            case "GPS_SPEED" -> new float[]{24, 10};

            // ── Top compass ──
            case "COMPASS_BAR" -> new float[]{11, 2};
            case "NUMERICAL_HEADING" -> new float[]{14, 1};

            // ── Flight mode ──
            case "FLYMODE" -> new float[]{13.5f, 11};

            // ── Left edge info ──
            case "THROTTLE_POSITION" -> new float[]{1, 7};
            case "FLIGHT_DIST" -> new float[]{1, 9};

            case "NUMERICAL_VARIO" -> new float[]{25, 10};
            case "G_FORCE" -> new float[]{13, 10};

            // ── Center ──
            case "FLIP_ARROW" -> new float[]{15, 8};
            case "CROSSHAIRS" -> new float[]{14, 7};
            case "ARTIFICIAL_HORIZON" -> new float[]{11, 4};
            case "HORIZON_SIDEBARS" -> new float[]{10, 5};

            // ── Pitch/roll angles ──
            case "PITCH_ANGLE" -> new float[]{23, 8};
            case "ROLL_ANGLE" -> new float[]{24, 9};

            // ── GPS/tracking ──
            case "GPS_SATS" -> new float[]{24, 2};
            case "GPS_LAT" -> new float[]{1, 14};
            case "GPS_LON" -> new float[]{1, 15};
            case "HOME_DIR" -> new float[]{23, 11};
            case "HOME_DIST" -> new float[]{23, 12};

            case "CRAFT_NAME" -> new float[]{7, 12};
            case "PILOT_NAME" -> new float[]{10.5f, 3};
            case "WARNINGS" -> new float[]{7.5f, 8};
            case "DISARMED" -> new float[]{11.5f, 6};
            case "READY_MODE" -> new float[]{13, 8};

            // ── Timers ──
            case "TIMER_1" -> new float[]{1, 3};
            case "TIMER_2" -> new float[]{1, 4};

            case "REMAINING_TIME_ESTIMATE" -> new float[]{23.5f, 13};
            case "RTC_DATE_TIME" -> new float[]{11, 15};
            case "VTX_CHANNEL" -> new float[]{8, 0};

            // ── Misc ──
            case "LOG_STATUS" -> new float[]{23, 4};
            case "PID_RATE_PROFILE" -> new float[]{1, 2};
            case "ESC_TEMPERATURE" -> new float[]{24, 11};

            default -> null;
        };
    }

    /** Round to nearest 0.5. */
    public static float snapToHalf(float value) {
        // Doubling, rounding and halving gives half steps: 3.2 → 6.4 → 6 → 3.0, while 3.3 → 6.6 →
        // 7 → 3.5. Math.round rounds ties upward, so 3.25 gives 3.5 and -0.25 gives 0.
        return Math.round(value * 2f) / 2f;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OsdLayout that)) return false;
        // Map equality ignores entry order, so layouts with the same name-to-element pairs are
        // equal even if added in a different order; element comparison relies on
        // OsdElement.equals.
        return Objects.equals(elements, that.elements);
    }

    @Override
    public int hashCode() {
        // Hashes the same map used by equals, keeping the two consistent.
        return Objects.hash(elements);
    }
}
