/*
 * Keeps every OSD element type in a map that the static block fills in registration order, and
 * turns a per-frame OsdRenderContext into the text each live element shows. The text renderers
 * only exist after bindLiveData has run; it attaches one lambda to each type it names, and the
 * other types get none here. The lambdas share helpers that pick a source in a fixed order:
 * physics data when present, then the drone entity, then the player, with home taken from
 * FPVClientMod.
 */
package com.meltanor.client.osd;

import com.meltanor.FPVClientMod;
import com.meltanor.client.BatteryManager;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.Transforms;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.phys.Vec3;

/**
 * The OSD element types (Betaflight OSD ids), in registry order, which is also the default layout
 * order. Positions come from OsdLayout; text comes from the live data bound in bindLiveData.
 */
public final class OsdElementRegistry {

    private static final String LINK = "Link";
    private static final String BATTERY = "Battery";
    private static final String FLIGHT = "Flight";
    private static final String NAVIGATION = "Navigation";
    private static final String INFO = "Info";
    private static final String TIMERS = "Timers";
    private static final String MISC = "Misc";

    private static final DateTimeFormatter RTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Eight compass points clockwise, one per 45 degrees starting at north; HOME_DIR indexes it by
     * bearing / 45.
     */
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Declared above the static block because static initializers run in text order, and register
     * would otherwise find a null map. Keys are the Betaflight ids; a repeated id would replace
     * the value but keep its first position.
     */
    private static final Map<String, OsdElementType> TYPES = new LinkedHashMap<>();
    private static boolean liveDataBound = false;

    static {
        // name, display name, category, preview, width, lines, live data, custom renderer
        register("RSSI_VALUE", "RSSI", LINK, "RSSI 99", 7, 1, true, false);
        register("LINK_QUALITY", "Link Quality", LINK, "LQ 100", 6, 1, true, false);
        register("RSSI_DBM_VALUE", "RSSI dBm", LINK, "-40DBM", 7, 1, true, false);
        register("MAIN_BATT_VOLTAGE", "Battery Voltage", BATTERY, "25.2V", 6, 1, true, false);
        register("AVG_CELL_VOLTAGE", "Cell Voltage", BATTERY, "4.20V", 5, 1, true, false);
        register("CURRENT_DRAW", "Current", BATTERY, "12.50A", 7, 1, true, false);
        register("MAH_DRAWN", "mAh Drawn", BATTERY, "0MAH", 7, 1, true, false);
        register("BATT_REMAINING_PERCENT", "Battery %", BATTERY, "100%", 4, 1, true, false);
        register("POWER", "Power", BATTERY, "315W", 5, 1, true, false);
        register("BATT_REMAINING_CAPACITY", "Remaining mAh", BATTERY, "3300MAH", 7, 1, true, false);
        register("OSD_EFFICIENCY", "Efficiency", BATTERY, "150MAH/KM", 9, 1, true, false);
        register("MAIN_BATT_USAGE", "Battery Usage", BATTERY, "##########", 10, 1, true, false);
        register("ALTITUDE", "Altitude", FLIGHT, "12M", 5, 1, true, false);
        register("GPS_SPEED", "Speed", FLIGHT, "35KMH", 6, 1, true, false);
        register("COMPASS_BAR", "Compass Bar", FLIGHT,
                "\uE01D\uE01C\uE01D\uE018\uE01D\uE01C\uE01D\uE01A\uE01D", 9, 1, true, true);
        register("NUMERICAL_HEADING", "Heading", FLIGHT, "000", 3, 1, true, false);
        register("FLYMODE", "Flight Mode", FLIGHT, "ACRO", 4, 1, true, false);
        register("THROTTLE_POSITION", "Throttle", FLIGHT, "THR  0", 6, 1, true, false);
        register("FLIGHT_DIST", "Flight Distance", NAVIGATION, "0M", 6, 1, true, false);
        register("NUMERICAL_VARIO", "Vario", FLIGHT, "+0.0", 5, 1, true, false);
        register("G_FORCE", "G-Force", FLIGHT, "1.0G", 4, 1, false, false);
        register("FLIP_ARROW", "Flip Arrow", FLIGHT, "^", 1, 1, true, false);
        register("CROSSHAIRS", "Crosshairs", FLIGHT, "\uE072\uE073\uE074", 3, 1, true, true);
        register("ARTIFICIAL_HORIZON", "Artificial Horizon", FLIGHT, null, 9, 9, true, true);
        register("HORIZON_SIDEBARS", "Horizon Sidebars", FLIGHT, null, 10, 7, true, true);
        register("PITCH_ANGLE", "Pitch Angle", FLIGHT, "P+0", 4, 1, true, false);
        register("ROLL_ANGLE", "Roll Angle", FLIGHT, "R+0", 5, 1, true, false);
        register("GPS_SATS", "GPS Sats", NAVIGATION, "SAT 12", 6, 1, false, false);
        register("GPS_LAT", "Latitude", NAVIGATION, "LAT 0.0", 12, 1, true, false);
        register("GPS_LON", "Longitude", NAVIGATION, "LON 0.0", 12, 1, true, false);
        register("HOME_DIR", "Home Direction", NAVIGATION, "N", 2, 1, true, false);
        register("HOME_DIST", "Home Distance", NAVIGATION, "0M", 6, 1, true, false);
        register("CRAFT_NAME", "Craft Name", INFO, "CRAFT", 16, 1, true, false);
        register("PILOT_NAME", "Pilot Name", INFO, "PILOT", 9, 1, true, false);
        register("WARNINGS", "Warnings", INFO, "LOW BATTERY", 15, 1, true, false);
        register("DISARMED", "Disarmed", INFO, "DISARMED", 8, 1, true, false);
        register("READY_MODE", "Ready", INFO, "READY", 5, 1, true, false);
        register("TIMER_1", "Timer 1 (Armed)", TIMERS, "00:00", 5, 1, true, false);
        register("TIMER_2", "Timer 2 (On)", TIMERS, "00:00", 5, 1, true, false);
        register("REMAINING_TIME_ESTIMATE", "Time Remaining", TIMERS, "--:--", 5, 1, true, false);
        register("RTC_DATE_TIME", "Date/Time", TIMERS, "2024-01-01 12:00:00", 19, 1, true, false);
        register("VTX_CHANNEL", "VTX Channel", MISC, "R1", 2, 1, true, false);
        register("LOG_STATUS", "Log Status", MISC, "L-", 2, 1, false, false);
        register("PID_RATE_PROFILE", "Rate Profile", MISC, "1-1", 3, 1, false, false);
        register("ESC_TEMPERATURE", "ESC Temp", MISC, "45C", 4, 1, false, false);
    }

    private OsdElementRegistry() {}

    private static void register(String name, String displayName, String category, String preview,
                                 int width, int lines, boolean liveData, boolean customRenderer) {
        TYPES.put(name, new OsdElementType(name, displayName, category, preview, 0, 0,
                width, lines, liveData, customRenderer));
    }

    /** Null for an unknown name. */
    public static OsdElementType get(String name) {
        return TYPES.get(name);
    }

    public static Collection<OsdElementType> getAll() {
        // A read-only view over the live map in registration order; callers cannot add or remove
        // types through it.
        return Collections.unmodifiableCollection(TYPES.values());
    }

    /** Categories in first-registered order, each with its types in registry order. */
    public static Map<String, List<OsdElementType>> getByCategory() {
        // Builds a fresh map on each call, so callers may change it freely. Grouping keeps
        // registry order, so FLIGHT_DIST makes Navigation the fourth category, and
        // NUMERICAL_VARIO, registered after it, still lands under Flight.
        Map<String, List<OsdElementType>> byCategory = new LinkedHashMap<>();
        for (OsdElementType type : TYPES.values()) {
            byCategory.computeIfAbsent(type.getCategory(), c -> new ArrayList<>()).add(type);
        }
        return byCategory;
    }

    /**
     * Heading in compass degrees (0 north, 90 east) of the drone camera, else of the drone or the
     * player.
     */
    public static float getYaw(OsdRenderContext ctx) {
        // Whichever yaw is chosen gets shifted by 180 and wrapped into 0..360, and the second
        // modulo corrects Java's negative remainders. For example, yaw -270 gives -90 % 360 = -90,
        // then adding 360 and taking % 360 gives 270, which is west.
        float yaw;
        if (ctx.physics != null) {
            yaw = Transforms.getWorldEulerAngles(ctx.physics.getDroneLook(), ctx.physics.getDroneUp())[0];
        } else if (ctx.drone != null) {
            yaw = ctx.drone.m_146908_();
        } else {
            yaw = ctx.player.m_146908_();
        }
        // Minecraft yaw 0 faces south (+Z) and 90 faces west
        return ((yaw + 180f) % 360f + 360f) % 360f;
    }

    /**
     * Attaches the text renderers once; they read the context passed on each frame, so calling
     * this every frame is cheap.
     */
    public static void bindLiveData() {
        if (liveDataBound) return;
        liveDataBound = true;

        // Strength is scaled by 100 and capped at 99 to fit the width, so 1.0 shows RSSI 99 and
        // 0.42 shows RSSI 42.
        text("RSSI_VALUE", ctx -> "RSSI" + fmt("%3d", Math.min(99, Math.round(ctx.signal.getSignalStrength() * 100))));
        // The same percentage without the cap, padded to four characters: 1.0 gives LQ 100 and 0.5
        // gives LQ  50.
        text("LINK_QUALITY", ctx -> "LQ" + fmt("%4d", Math.round(ctx.signal.getSignalStrength() * 100)));
        // Strength 1.0 reads -40 dBm, and each tenfold drop takes 20 dB off, so 0.1 gives -60. The
        // 0.001 floor keeps log10 away from zero and bottoms out at -100.
        text("RSSI_DBM_VALUE", ctx -> fmt("%d", Math.round(20 * Math.log10(Math.max(0.001f, ctx.signal.getSignalStrength())) - 40)) + "DBM");

        text("MAIN_BATT_VOLTAGE", ctx -> fmt("%.1f", ctx.battery.getTotalVoltage()) + "V");
        text("AVG_CELL_VOLTAGE", ctx -> fmt("%.2f", ctx.battery.getCellVoltage()) + "V");
        text("CURRENT_DRAW", ctx -> fmt("%.2f", ctx.battery.getCurrentAmps()) + "A");
        text("MAH_DRAWN", ctx -> ctx.battery.getUsedMah() + "MAH");
        text("BATT_REMAINING_PERCENT", ctx -> ctx.battery.getBatteryPercent() + "%");
        text("POWER", ctx -> Math.round(ctx.battery.getWattage()) + "W");
        text("BATT_REMAINING_CAPACITY", ctx -> remainingMah(ctx.battery) + "MAH");
        text("OSD_EFFICIENCY", ctx -> {
            // mAh per km: A * 1000 mAh/h over km/h
            float kmh = speed(ctx) * 3.6f;
            // At 10 A and 10 m/s (36 km/h) this gives 10000 / 36, which rounds to 278. Below 1
            // km/h the quotient would grow without bound, so dashes show instead.
            return kmh < 1f ? "---MAH/KM" : Math.round(ctx.battery.getCurrentAmps() * 1000f / kmh) + "MAH/KM";
        });
        text("MAIN_BATT_USAGE", ctx -> {
            // One # per rounded tenth: 64 percent rounds 6.4 to 6 and gives ######----. The
            // percent has to stay within 0..100 for both repeat counts to be non-negative.
            int filled = Math.round(ctx.battery.getBatteryPercent() / 10f);
            return "#".repeat(filled) + "-".repeat(10 - filled);
        });

        text("ALTITUDE", ctx -> {
            Vec3 home = home(ctx);
            // Height above the pilot's body while home is known; otherwise the raw world value of
            // the drone or player, rounded to whole metres.
            return Math.round(pos(ctx).f_82480_ - (home != null ? home.f_82480_ : 0)) + "M";
        });
        text("GPS_SPEED", ctx -> Math.round(speed(ctx) * 3.6f) + "KMH");
        // getYaw already stays below 360, and the int cast truncates, so 359.7 shows 359 instead
        // of rounding up to 360.
        text("NUMERICAL_HEADING", ctx -> fmt("%03d", (int) getYaw(ctx) % 360));
        // Failsafe wins over the mode: no signal or blocked control reads !FS!, then 3D if the
        // drone's config asks for it, else ACRO, including when no drone is present.
        text("FLYMODE", ctx -> ctx.noSignal || ctx.signal.isControlBlocked() ? "!FS!"
                : ctx.drone != null && ctx.drone.getConfig().isFlightMode3d() ? "3D" : "ACRO");
        text("THROTTLE_POSITION", ctx -> {
            // A cut throttle reads 0 whatever the stick says. Otherwise a stick value in -1..1
            // maps onto 0..100, so -1 shows THR  0 and 0 shows THR 50.
            boolean cut = ctx.physics != null && ctx.physics.isThrottleCut();
            return "THR" + fmt("%3d", cut ? 0 : Math.round((ControllerReader.getThrottle() + 1f) * 50f));
        });
        text("FLIGHT_DIST", ctx -> Math.round(ctx.signal.getDistance()) + "M");
        text("NUMERICAL_VARIO", ctx -> fmt("%+.1f", velocity(ctx).f_82480_));
        text("FLIP_ARROW", ctx -> ctx.physics != null && ctx.physics.getDroneUp().y < 0 ? "^" : "");
        text("PITCH_ANGLE", ctx -> "P" + fmt("%+d", Math.round(attitude(ctx)[1])));
        text("ROLL_ANGLE", ctx -> "R" + fmt("%+d", Math.round(attitude(ctx)[2])));

        // World coordinates stand in for GPS: north is -Z
        text("GPS_LAT", ctx -> "LAT " + fmt("%.1f", -pos(ctx).f_82481_));
        // GPS_LON shows the coordinate unchanged, while GPS_LAT above is negated so that moving
        // north, toward -Z, raises it.
        text("GPS_LON", ctx -> "LON " + fmt("%.1f", pos(ctx).f_82479_));
        text("HOME_DIR", ctx -> {
            Vec3 home = home(ctx);
            if (home == null) return "-";
            Vec3 p = pos(ctx);
            // Bearing from the drone toward home, clockwise from north: home 10 blocks east gives
            // atan2(10, 0) = 90, which is E. Adding 360 lifts negative bearings, and % 8 folds
            // values that round to 8, such as 350 / 45 = 7.78, back to N.
            double bearing = Math.toDegrees(Math.atan2(home.f_82479_ - p.f_82479_, p.f_82481_ - home.f_82481_));
            return DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
        });
        text("HOME_DIST", ctx -> {
            Vec3 home = home(ctx);
            if (home == null) return "---M";
            Vec3 p = pos(ctx);
            // Only the two GPS components count, so the height difference that ALTITUDE shows is
            // left out.
            return Math.round(Math.hypot(home.f_82479_ - p.f_82479_, home.f_82481_ - p.f_82481_)) + "M";
        });

        text("CRAFT_NAME", ctx -> ctx.drone != null
                ? ctx.drone.getConfig().getDroneName().toUpperCase(Locale.ROOT) : get("CRAFT_NAME").getPreviewText());
        text("PILOT_NAME", ctx -> {
            OsdElement elem = ctx.drone != null ? ctx.drone.getOsdLayout().getElement("PILOT_NAME") : null;
            // Non-empty custom text on the drone's own PILOT_NAME element wins; otherwise the
            // player's name is used, uppercased with Locale.ROOT so the system language cannot
            // change it.
            if (elem != null && elem.getCustomText() != null && !elem.getCustomText().isEmpty()) {
                return elem.getCustomText();
            }
            return ctx.player.m_36316_().getName().toUpperCase(Locale.ROOT);
        });
        text("WARNINGS", ctx -> {
            // The first match wins, in this order: lost link, dead battery, 20 percent or less
            // with a battery fitted, then strength below 0.3. If none match, the result is empty.
            if (ctx.noSignal || ctx.signal.isControlBlocked()) return "RX LOSS";
            if (ctx.battery.isDead()) return "LAND NOW";
            if (ctx.battery.hasBattery() && ctx.battery.getBatteryPercent() <= 20) return "LOW BATTERY";
            if (ctx.signal.getSignalStrength() < 0.3f) return "RSSI LOW";
            return "";
        });
        text("DISARMED", ctx -> ctx.drone != null && !ctx.drone.areMotorsArmed() ? "DISARMED" : "");
        text("READY_MODE", ctx -> ctx.drone != null && !ctx.drone.areMotorsArmed()
                && FpvStatusChecker.checkReadyState(ctx.player) == FpvStatusChecker.FpvReadyState.READY ? "READY" : "");

        text("TIMER_1", ctx -> ctx.drone != null ? clock(ctx.drone.getMotorsArmedTicks() / 20) : "00:00");
        text("TIMER_2", ctx -> ctx.drone != null ? clock(ctx.drone.f_19797_ / 20) : "00:00");
        text("REMAINING_TIME_ESTIMATE", ctx -> {
            float amps = ctx.battery.getCurrentAmps();
            // One mAh is 3.6 ampere-seconds, so 1000 mAh left at 10 A gives 3600 / 10 = 360 s,
            // shown as 06:00. Below 0.5 A the estimate would balloon, so dashes show instead.
            return amps < 0.5f ? "--:--" : clock(Math.round(remainingMah(ctx.battery) * 3.6f / amps));
        });
        text("RTC_DATE_TIME", ctx -> LocalDateTime.now().format(RTC_FORMAT));
        text("VTX_CHANNEL", ctx -> ctx.drone != null ? ctx.drone.getVideoChannelName() : "");
    }

    private static void text(String name, Function<OsdRenderContext, String> renderer) {
        TYPES.get(name).setTextRenderer(renderer);
    }

    private static String fmt(String format, Object value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale, so 25.2V
        // never turns into 25,2V.
        return String.format(Locale.ROOT, format, value);
    }

    private static String clock(int seconds) {
        // Minutes cap at 99 to keep five characters while seconds keep counting: 3725 s gives
        // 62:05, and 7000 s gives 99:40.
        return fmt("%02d", Math.min(99, seconds / 60)) + ":" + fmt("%02d", seconds % 60);
    }

    private static int remainingMah(BatteryManager battery) {
        return Math.max(0, battery.getCapacityMah() - battery.getUsedMah());
    }

    private static Vec3 pos(OsdRenderContext ctx) {
        return ctx.drone != null ? ctx.drone.m_20182_() : ctx.player.m_20182_();
    }

    /** Where the pilot stands, or null outside FPV. */
    private static Vec3 home(OsdRenderContext ctx) {
        return FPVClientMod.getPilotBodyPosition(ctx.player.m_20148_());
    }

    /** Velocity in blocks (metres) per second. */
    private static Vec3 velocity(OsdRenderContext ctx) {
        if (ctx.physics != null) return ctx.physics.getVelocityVec3();
        // Without physics data, the entity's per-tick motion is multiplied by 20.0 to get
        // per-second values at 20 ticks per second, the unit the physics branch returns.
        return (ctx.drone != null ? ctx.drone.m_20184_() : ctx.player.m_20184_()).m_82490_(20.0);
    }

    private static float speed(OsdRenderContext ctx) {
        return (float) velocity(ctx).m_82553_();
    }

    /** World yaw, pitch and roll in degrees. */
    private static float[] attitude(OsdRenderContext ctx) {
        if (ctx.physics != null) {
            return Transforms.getWorldEulerAngles(ctx.physics.getDroneLook(), ctx.physics.getDroneUp());
        }
        return ctx.drone != null
                ? new float[]{ctx.drone.m_146908_(), ctx.drone.m_146909_(), ctx.drone.getDroneRoll()}
                : new float[]{0f, 0f, 0f};
    }
}
