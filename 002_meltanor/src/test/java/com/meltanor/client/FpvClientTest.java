/*
 * Checks the client-side FPV features end to end, driving them with key, wheel and window events
 * and reading their state from the client's singletons. Most tests first arm a drone with a chosen
 * amount of used battery and wait out the signal's grace period, then move the client's copy of
 * the drone. Signal, battery and thermal state are held in shared singletons such as
 * SignalManager, BatteryManager and ThermalState, so a test that turns something on turns it off
 * again. The OSD is checked two ways: through its cell buffer, read by reflection, and through the
 * text and glyphs recorded in the last drawn GUI frame. Sound is checked through the sounds that
 * are playing or have started, and packets through the network channel's delivery log.
 */
package com.meltanor.client;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.OnForgeHost;
import com.meltanor.client.osd.Max7456CellBuffer;
import com.meltanor.client.osd.OsdLayout;
import com.meltanor.client.osd.OsdLayoutIO;
import com.meltanor.client.thermal.AGCMode;
import com.meltanor.client.thermal.FocusMode;
import com.meltanor.client.thermal.NUCManager;
import com.meltanor.client.thermal.PaletteMode;
import com.meltanor.client.thermal.ThermalState;
import com.meltanor.client.thermal.UniformManager;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.ShrapnelExplosion;
import com.meltanor.network.ExplosionSoundPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.ShrapnelDebugPacket;
import com.meltanor.render.GogglesHudOverlay;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import stubhost.ForgeHost;

/** Issue 5's jobs on the stand-in host: signal, OSD, battery, sounds and thermal as FPVClientMod joins them. */
class FpvClientTest extends OnForgeHost {
    /**
     * Set only by the armed-flight helper, so tests that do not call it never read this field.
     */
    private DroneEntity drone;

    @Test
    void signalFallsWithDistanceAndBlocksUntilTheFailsafeDropsTheDrone() {
        armedFlight(0f);
        SignalManager signal = SignalManager.getInstance();
        float near = signal.getSignalStrength();
        // Moving to x 120.5 for 30 ticks must cost more than 0.2 of signal strength.
        flyTo(120.5);
        host.tick(30);
        float far = signal.getSignalStrength();
        assertTrue(far < near - 0.2f, near + " -> " + far);

        // Five blocks of stone (8 dB each) between the pilot and the drone
        for (Level level : List.of(host.serverLevel, host.clientLevel))
            for (int x = 60; x < 65; x++)
                for (int y = 55; y < 80; y++)
                    for (int z = -3; z <= 3; z++) level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
        // A one-block move puts the new wall between pilot and drone; the stone was set on both
        // levels so the server and client see the same terrain.
        flyTo(121.5);
        host.tick(5);
        // Five ticks later the signal is weaker but control still holds; only after 40 more ticks
        // does the failsafe block control.
        assertTrue(signal.getSignalStrength() < far && !signal.isControlBlocked());
        host.tick(40);
        assertTrue(signal.isControlBlocked());
        assertTrue(drone.m_213877_(), "the server dropped the drone on the failsafe packet");
    }

    @Test
    void signalRulesFreezeWithDistanceLoseLowFarOutAndRideOutShortDropouts() {
        Level level = host.clientLevel;
        // Freeze signal is 1 at the freeze-start distance, 0.5 midway to the maximum range and 0
        // at the maximum range.
        assertEquals(1f, SignalCalculator.calculateFreezeSignal(FpvConfig.getFreezeStartDistance()));
        assertEquals(0.5f, SignalCalculator.calculateFreezeSignal((FpvConfig.getFreezeStartDistance() + FpvConfig.getMaxRange()) / 2.0), 1e-4f);
        assertEquals(0f, SignalCalculator.calculateFreezeSignal(FpvConfig.getMaxRange()));

        Vec3 origin = new Vec3(0.5, ForgeHost.FLOOR_Y + 1, 0.5);
        // One stone on the floor level at x 45; the drone one block above the floor must get under
        // half the signal of one 20 blocks higher.
        level.m_46597_(new BlockPos(45, ForgeHost.FLOOR_Y, 0), Blocks.f_50069_.m_49966_());
        // Cleared before each full calculation so that a cached result from the previous position
        // is not reused.
        SignalCalculator.invalidateCache();
        float low = SignalCalculator.calculateSignalFull(new Vec3(45.5, ForgeHost.FLOOR_Y + 1, 0.5), origin, level);
        SignalCalculator.invalidateCache();
        float high = SignalCalculator.calculateSignalFull(new Vec3(45.5, ForgeHost.FLOOR_Y + 21, 0.5), origin, level);
        assertTrue(low < high * 0.5f, "skimming the ground far out: " + low + " vs " + high);

        // A wall eight blocks high at x 5 to 9, between the origin at x 0.5 and the drone at x
        // 12.5.
        for (int x = 5; x < 10; x++)
            for (int y = ForgeHost.FLOOR_Y; y < ForgeHost.FLOOR_Y + 8; y++) level.m_46597_(new BlockPos(x, y, 0), Blocks.f_50069_.m_49966_());
        Vec3 behindWall = new Vec3(12.5, ForgeHost.FLOOR_Y + 1, 0.5);
        SignalCalculator.invalidateCache();
        // Every call before the configured number of zero frames still returns more than 0.01, and
        // the next returns 0; for example a limit of 5 gives four calls ridden out and a fifth at
        // 0.
        for (int frame = 1; frame < FpvConfig.getZeroSignalFramesForDisconnect(); frame++)
            assertTrue(SignalCalculator.calculateSignalFull(behindWall, origin, level) > 0.01f, "a dropout is ridden out");
        assertEquals(0f, SignalCalculator.calculateSignalFull(behindWall, origin, level));
    }

    @Test
    void osdDrawsBatterySignalAndHeadingIntoItsCellBuffer() throws Exception {
        armedFlight(0f);
        host.tick();
        // The overlay's cell buffer is a private static field, so it is read by reflection with a
        // null target.
        Field field = GogglesHudOverlay.class.getDeclaredField("cellBuffer");
        field.setAccessible(true);
        Max7456CellBuffer cells = (Max7456CellBuffer) field.get(null);
        // Row 2, columns 23 to 29: the signal label and its value.
        assertEquals("RSSI 99", row(cells, 2, 23, 30));
        // Row 11 holds a voltage such as 25.2V, and row 10 a current with two decimals such as
        // 1.25A.
        assertTrue(row(cells, 11, 1, 6).matches("2\\d\\.\\dV"), row(cells, 11, 1, 6));
        assertTrue(row(cells, 10, 1, 7).matches("\\d+\\.\\d\\dA"), row(cells, 10, 1, 7));
        // The compass bar centres the heading's glyph: the drone faces north (N 0xE018)
        assertEquals('\uE018', cells.getChar(15, 2), row(cells, 2, 11, 20));
        // Turning the pilot's physics state should put another glyph at the bar's centre on the
        // next tick.
        FPVMod.getPhysicsState(host.player.m_20148_()).syncBasisFromAngles(-90f, 0f, 0f); // turn east
        host.tick();
        assertEquals('\uE01A', cells.getChar(15, 2), row(cells, 2, 11, 20));

        // A 1080-pixel-high window: the whole grid, down to its bottom row, stays on the screen
        for (DroneEntity copy : List.of(drone, FPVMod.getActiveDrone(host.player.m_20148_()).orElseThrow())) {
            // Changed on the server's drone and on the client's copy, so the layout agrees
            // whichever side is read.
            OsdLayout layout = copy.getOsdLayout();
            layout.getElement("RSSI_VALUE").setY(Max7456CellBuffer.ROWS - 1);
            copy.setOsdLayout(layout);
        }
        host.minecraft.m_91268_().setSize(1920, 1080);
        host.tick();
        List<GuiGraphics.DrawnImage> glyphs = host.minecraft.f_91063_.lastGui().images();
        // A glyph lower than 900 pixels proves the last row is drawn, and every glyph must fit
        // within the 1080-pixel height.
        assertTrue(glyphs.stream().anyMatch(g -> g.y() > 900), "the bottom row is drawn");
        assertTrue(glyphs.stream().allMatch(g -> g.y() >= 0 && g.y() + g.height() <= 1080), "every glyph is on the screen");
    }

    @Test
    void osdLayoutExportsAndImportsAsJson() throws Exception {
        OsdLayout layout = OsdLayout.defaults();
        layout.getElement("PILOT_NAME").setCustomText("ACE");
        Path file = OsdLayoutIO.exportLayout(layout, "My Quad!");
        // The space and the exclamation mark each become an underscore in the file name, which
        // then carries more text after them.
        assertTrue(file.getFileName().toString().startsWith("My_Quad__"));
        assertTrue(OsdLayoutIO.listLayouts().contains(file));
        // A round trip through the file gives back an equal layout.
        assertEquals(layout, OsdLayoutIO.importLayout(file));

        // Hand-edited: unknown names are dropped, positions kept on the grid by the element's width
        Path edited = file.resolveSibling("edited.json");
        Files.writeString(edited, "{\"elements\":[{\"name\":\"NOPE\",\"x\":1,\"y\":1,\"visible\":true},"
                + "{\"name\":\"RTC_DATE_TIME\",\"x\":29,\"y\":3,\"visible\":true}]}");
        OsdLayout imported = OsdLayoutIO.importLayout(edited);
        assertEquals(1, imported.getAllElements().size());
        // An x of 29 is pulled back to 11, so the element's full width stays on the grid.
        assertEquals(11f, imported.getElement("RTC_DATE_TIME").getX());

        Path broken = file.resolveSibling("broken.json");
        Files.writeString(broken, "{\"elements\": [");
        // Truncated JSON makes the import throw instead of returning a partial layout.
        assertThrows(RuntimeException.class, () -> OsdLayoutIO.importLayout(broken));
    }

    @Test
    void batteryDrainsWhileArmedUntilTheMotorsCut() throws Exception {
        armedFlight(BatteryData.defaults().getCapacityMah() - 0.3f); // a nearly flat pack
        BatteryManager battery = BatteryManager.getInstance();
        // At most 300 ticks, 10 ms apart; the 0.3 mAh left runs out well within that.
        for (int i = 0; i < 300 && !battery.isDead(); i++) {
            Thread.sleep(10);
            host.tick();
        }
        assertTrue(battery.isDead());
        // One more tick lets the flat battery cut the signal and the motors before they are
        // checked.
        host.tick();
        assertTrue(SignalManager.getInstance().isForcedNoSignal());
        assertFalse(FPVMod.getPhysicsState(host.player.m_20148_()).isMotorsArmed());
        assertTrue(sounds().stream().noneMatch(s -> s instanceof DroneSoundInstance));
    }

    @Test
    void engineAndExplosionSoundsStartAndStop() {
        armedFlight(0f);
        assertTrue(sounds().stream().anyMatch(s -> s instanceof DroneSoundInstance));

        // Another pilot's drone with its motors running, heard at its throttle
        DroneEntity other = spawnDrone(0.5, 10.5);
        other.setMotorsArmed(true);
        other.setSyncedThrottle(1f);
        host.tick(2);
        // Its engine is the only playing sound that is not the pilot's own DroneSoundInstance; the
        // value checked next must equal its throttle of 1.
        SoundInstance engine = sounds().stream().filter(s -> !(s instanceof DroneSoundInstance)).findFirst().orElseThrow();
        assertEquals(1f, engine.m_7769_(), 0.01f);
        other.setMotorsArmed(false);
        host.tick(2);
        assertFalse(sounds().contains(engine));

        // N toggles arming, so a second press disarms.
        press(host, GLFW.GLFW_KEY_N);
        host.tick(2);
        assertTrue(sounds().isEmpty(), "disarmed: the pilot's engine stops");

        Vec3 at = host.player.m_20182_();
        // A blast 5 blocks away starts its close sound at once, as the latest started sound's name
        // prefix shows.
        ShrapnelExplosion.detonate(host.serverLevel, at.m_82520_(5, 0, 0), 4f, 0, null, true);
        assertEquals("meltanor:explosion_close_", started().substring(0, 25));
        host.tick();
        assertTrue(sounds().isEmpty(), "a one-shot explosion ends");

        int count = host.minecraft.m_91106_().started().size();
        ShrapnelExplosion.detonate(host.serverLevel, at.m_82520_(100, 0, 0), 4f, 0, null, true);
        host.tick(3);
        // After 3 ticks the 100-block blast has started no sound; after 5 more its distant sound
        // has started.
        assertEquals(count, host.minecraft.m_91106_().started().size(), "the far blast is still on its way");
        host.tick(5);
        assertEquals("meltanor:explosion_distant_", started().substring(0, 27));
    }

    @Test
    void aBlastIsHeardWithin150BlocksAndItsDebugRaysReach64() {
        Vec3 at = host.serverPlayer.m_20182_();
        int sent = ModNetwork.CHANNEL.deliveries().size();
        ShrapnelExplosion.detonate(host.serverLevel, at.m_82520_(40, 0, 0), 4f, 0, null, true);
        ShrapnelExplosion.detonate(host.serverLevel, at.m_82520_(160, 0, 0), 4f, 0, null, true);
        // The blast 40 blocks away sends a debug packet and then a sound packet, and the blast 160
        // blocks away sends neither.
        assertEquals(List.of(ShrapnelDebugPacket.class, ExplosionSoundPacket.class),
                ModNetwork.CHANNEL.deliveries().stream().skip(sent).map(d -> d.message().getClass()).toList());
    }

    @Test
    void thermalKeysToggleCycleAndNucClearsThePatternUntilItGrowsBack() {
        host.player.m_150110_().f_35937_ = true; // creative
        ThermalState thermal = ThermalState.getInstance();
        assertFalse(thermal.isActive());
        // End toggles the thermal view, both here and at the end of the test.
        press(host, GLFW.GLFW_KEY_END);
        assertTrue(thermal.isActive());
        AGCMode agc = thermal.getAgcMode();
        press(host, GLFW.GLFW_KEY_G);
        // G moves the AGC mode to the next one and shows the new mode's name on the action bar.
        assertEquals(agc.next(), thermal.getAgcMode());
        assertEquals("AGC: " + agc.next().name(), host.minecraft.f_91065_.overlayMessage().getString());
        FocusMode focus = thermal.getFocusMode();
        press(host, GLFW.GLFW_KEY_HOME);
        press(host, GLFW.GLFW_KEY_HOME);
        press(host, GLFW.GLFW_KEY_HOME);
        assertEquals(focus, thermal.getFocusMode(), "three focus modes, cycling");
        PaletteMode palette = thermal.getPalette();
        // The palette is cycled by a direct call, not by a key.
        thermal.cyclePalette();
        assertEquals(palette.next(), thermal.getPalette());

        press(host, GLFW.GLFW_KEY_U);
        // Just after a NUC almost all of the pattern is removed; the values asserted next fall to
        // about half after 600 ticks and to none after 1200.
        assertTrue(NUCManager.getInstance().getFpnReduction() > 0.99f, "a NUC clears the pattern");
        host.tick(600);
        float half = NUCManager.getInstance().getFpnReduction();
        assertTrue(half > 0.4f && half < 0.6f, "the pattern grows back: " + half);
        host.tick(600);
        assertEquals(0f, NUCManager.getInstance().getFpnReduction());

        press(host, GLFW.GLFW_KEY_END);
        assertFalse(thermal.isActive());
    }

    @Test
    void thermalOsdDrawsBatteryPaletteAgcAndFocusLabelsOnlyWhileThermalIsOn() {
        ThermalState thermal = thermalOn(AGCMode.ROI);
        // The palette label is the translation of its lowercased mode name.
        String palette = Component.m_237115_("meltanor.thermal.palette." + thermal.getPalette().name().toLowerCase()).getString();
        List<String> drawn = osdTexts();
        assertTrue(!drawn.isEmpty() && drawn.get(0).startsWith("BAT "), drawn.toString());
        // After the battery line come the palette, the AGC mode and the focus mode, in that order.
        assertEquals(List.of(palette, "ROI", "AF"), drawn.subList(1, drawn.size()));
        press(host, GLFW.GLFW_KEY_END);
        // With thermal off the thermal OSD draws no text.
        assertEquals(List.of(), osdTexts());
    }

    @Test
    void thermalFramesHandTheShadersTheAmbientTemperatureAndTheManualAgcWindow() {
        ThermalState thermal = thermalOn(AGCMode.MANUAL);
        host.minecraft.f_91067_.m_91526_(0, 0, -50); // the wheel: AGC offset 0
        host.minecraft.f_91067_.m_91526_(0, 0, 10); // then 0.2
        host.tick(20); // the biome is sampled every 20 ticks
        UniformManager uniforms = UniformManager.getInstance();
        // Under manual AGC the shader window equals the manual minimum and maximum.
        assertEquals(thermal.getManualAgcMin(), uniforms.getAgcMin());
        assertEquals(thermal.getManualAgcMax(), uniforms.getAgcMax());
        assertTrue(uniforms.getAmbientTemp() > 0f);
        // The ambient temperature matches a fresh computation from the biome temperature and the
        // game time sampled.
        assertEquals(UniformManager.computeAmbientTemp(uniforms.getBiomeTemp(), uniforms.getGameTime()), uniforms.getAmbientTemp());
        // Turning thermal off leaves the shared ThermalState inactive, which the toggle test
        // requires at its start.
        press(host, GLFW.GLFW_KEY_END);
    }

    /** A drone 3 blocks from the player, goggles linked to it on, its remote in the inventory, armed with N. */
    private void armedFlight(float usedMah) {
        // The used charge is set on the server's drone, and a tick passes before flying so the
        // client sees the value.
        drone = spawnDrone(3.5, 0.5);
        drone.setServerUsedMah(usedMah);
        host.tick();
        armedFlight(host, drone);
        host.tick(61); // past the signal's grace period
    }

    /** A drone with a battery, facing north. */
    private DroneEntity spawnDrone(double x, double z) {
        DroneEntity spawned = drone(host, x, z, true);
        spawned.m_146922_(180f); // facing north, before the client's copy is made on the tick
        host.tick();
        return spawned;
    }

    private void flyTo(double x) {
        flyTo(host, x, ForgeHost.FLOOR_Y + 2);
        // A tick after each move lets the server's copy and the signal catch up.
        host.tick();
    }

    /** Thermal view on (End, in creative), G pressed until the AGC mode is agc and Home until focus is AUTO. */
    private ThermalState thermalOn(AGCMode agc) {
        host.player.m_150110_().f_35937_ = true; // creative
        ThermalState thermal = ThermalState.getInstance();
        if (!thermal.isActive()) press(host, GLFW.GLFW_KEY_END);
        // Each loop gives up after three presses, so a mode that cannot be reached leaves the
        // state as it is.
        for (int i = 0; i < 3 && thermal.getAgcMode() != agc; i++) press(host, GLFW.GLFW_KEY_G);
        for (int i = 0; i < 3 && thermal.getFocusMode() != FocusMode.AUTO; i++) press(host, GLFW.GLFW_KEY_HOME);
        return thermal;
    }

    /** The thermal OSD's light text in the last frame. */
    private List<String> osdTexts() {
        // Only text drawn in the colour 0xFFCCCCCC is kept; that is the thermal OSD's light text.
        return host.minecraft.f_91063_.lastGui().texts().stream().filter(t -> t.color() == 0xFFCCCCCC).map(GuiGraphics.DrawnText::text).toList();
    }

    private List<SoundInstance> sounds() {
        return host.minecraft.m_91106_().playing();
    }

    private String started() {
        List<SoundInstance> all = host.minecraft.m_91106_().started();
        // The id of the sound started most recently, as a string.
        return all.get(all.size() - 1).m_7904_().toString();
    }

    private static String row(Max7456CellBuffer cells, int row, int from, int to) {
        StringBuilder text = new StringBuilder();
        // Columns run from the first bound up to but not including the last; empty cells become
        // spaces and the result is trimmed.
        for (int col = from; col < to; col++) text.append(cells.getChar(col, row) == 0 ? ' ' : cells.getChar(col, row));
        return text.toString().trim();
    }
}
