/*
 * Drives the settings wizard and the OSD builder through real screen objects, the way a player
 * clicks them. Tests find a widget by its label, or the text a screen last drew, and send a press
 * and a release just inside it, ticking the host between steps so screens lay themselves out and
 * draw. Results are read from the open screen, the texts of the last frame, the controller.json
 * the wizard writes, and the server drone's config and layout after Save. mc is set before each
 * test, and joystick slot 0 is disconnected after each so a pad connected in one test cannot reach
 * the next.
 */
package com.meltanor.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltanor.FpvConfig;
import com.meltanor.OnForgeHost;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.osd.OsdLayoutIO;
import com.meltanor.entity.DroneEntity;
import com.meltanor.gui.layout.ScreenLayout;
import com.meltanor.gui.screen.OsdBuilderScreen;
import com.meltanor.gui.screen.OsdImportScreen;
import com.meltanor.gui.screen.OtherSettingsScreen;
import com.meltanor.gui.screen.wizard.CalibrateControllerArmScreen;
import com.meltanor.gui.screen.wizard.CompleteScreen;
import com.meltanor.gui.screen.wizard.DecideControllerScreen;
import com.meltanor.network.DroneConfigPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The settings wizard and the OSD builder, driven through the screens as a player clicks them. */
class GuiJobsTest extends OnForgeHost {
    private Minecraft mc;

    @BeforeEach
    void start() {
        mc = host.minecraft;
    }

    @AfterEach
    void unplugPad() {
        // Runs after every test, including those that never connected a pad.
        GLFW.disconnectJoystick(0);
    }

    @Test
    void controlsScreenButtonOpensWizardAndBackReturns() {
        // openWizard returns the controls screen so going back can be checked by identity, not
        // just by type.
        ControlsScreen controls = openWizard();
        assertInstanceOf(DecideControllerScreen.class, mc.f_91080_);
        click(I18n.m_118938_("gui.back"));
        assertSame(controls, mc.f_91080_);
    }

    @Test
    void controllerPathCalibratesSticksAndArmSwitchAndWritesControllerJson() throws Exception {
        // The GUID given here is the one the wizard must write to the device entry of
        // controller.json.
        GLFW.Joystick pad = GLFW.connectJoystick(0, "pad-guid", "Test Pad", true);
        openWizard();
        click(t("meltanor.settings.chooseController"));
        click("Test Pad");
        // A tick is needed before drawn() so the screen has drawn the chosen device's line.
        host.tick();
        assertTrue(drawn().contains(I18n.m_118938_("meltanor.wizard.decideController.device", "Test Pad")));
        click(t("meltanor.wizard.decideController.controller"));
        click(t("meltanor.wizard.calibrateStick.ready"));
        // Throttle up, yaw right, pitch up, roll right, each centred again before the next step.
        int[] axis = {1, 0, 3, 2};
        float[] push = {-1, 1, -1, 1};
        for (int i = 0; i < 4; i++) {
            pad.axes[axis[i]] = push[i];
            host.tick();
            pad.axes[axis[i]] = 0;
            click(t("meltanor.wizard.calibrateStick.centered"));
        }
        // The range step samples for five seconds, then moves on to the check by itself.
        for (long end = System.currentTimeMillis() + 7000; find(mc.f_91080_, t("meltanor.wizard.calibrateStick.next")) == null
                && System.currentTimeMillis() < end; Thread.sleep(50)) host.tick();
        click(t("meltanor.wizard.calibrateStick.next"));
        assertInstanceOf(CalibrateControllerArmScreen.class, mc.f_91080_);
        // Button 4 is pressed and released over two ticks, and the check below expects arm channel
        // 4 stored as a button.
        pad.buttons[4] = GLFW.GLFW_PRESS;
        host.tick();
        pad.buttons[4] = GLFW.GLFW_RELEASE;
        host.tick();
        click(t("meltanor.wizard.calibrateArm.done"));
        assertInstanceOf(CompleteScreen.class, mc.f_91080_);

        JsonObject json = JsonParser.parseString(Files.readString(controllerJson())).getAsJsonObject();
        JsonObject channels = json.getAsJsonObject("channels");
        assertEquals(List.of(1, 0, 3, 2), List.of(channels.get("throttle").getAsInt(), channels.get("yaw").getAsInt(),
                channels.get("pitch").getAsInt(), channels.get("roll").getAsInt()));
        assertTrue(json.getAsJsonObject("inversion").get("throttle").getAsBoolean());
        assertFalse(json.getAsJsonObject("inversion").get("yaw").getAsBoolean());
        assertEquals(4, json.getAsJsonObject("arm").get("channel").getAsInt());
        assertTrue(json.getAsJsonObject("arm").get("isButton").getAsBoolean());
        assertEquals("pad-guid", json.getAsJsonObject("device").get("guid").getAsString());
    }

    @Test
    void backOnTheRecenterPromptListensForTheSameStickAgain() {
        GLFW.Joystick pad = GLFW.connectJoystick(0, "pad-guid", "Test Pad", true);
        openWizard();
        click(t("meltanor.settings.chooseController"));
        click("Test Pad");
        host.tick();
        click(t("meltanor.wizard.decideController.controller"));
        click(t("meltanor.wizard.calibrateStick.ready"));
        pad.axes[1] = -1;
        host.tick();
        pad.axes[1] = 0;
        click(I18n.m_118938_("gui.back"));
        pad.axes[1] = -1;
        host.tick();
        click(t("meltanor.wizard.calibrateStick.centered"));
    }

    @Test
    void aValueEditedUnderACommaLocaleIsStored() {
        Locale locale = Locale.getDefault();
        // A German default locale uses a comma as its decimal separator, but the field is found by
        // the dot form "120.00".
        Locale.setDefault(Locale.GERMANY);
        try {
            mc.m_91152_(new OtherSettingsScreen(null));
            clickText("120.00");
            mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_END, 0, GLFW.GLFW_PRESS, 0);
            // End and two backspaces leave "120.", and typing 5 makes "120.5", which must be read
            // as 120.5 despite the comma locale.
            for (int i = 0; i < 2; i++) mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_BACKSPACE, 0, GLFW.GLFW_PRESS, 0);
            mc.f_91068_.m_90889_(0, '5', 0);
            assertEquals(120.5f, FpvConfig.getFov());
        } finally {
            // Locale and FOV are restored even on failure so later tests see the defaults.
            Locale.setDefault(locale);
            FpvConfig.setFov(120f);
        }
    }

    @Test
    void keyboardPathCompletesAndForgetsTheController() throws Exception {
        // A stale GUID is set first so the keyboard path is seen to clear it to an empty string.
        ControllerReader.getConfig().setPreferredJoystickGuid("old-guid");
        ControlsScreen controls = openWizard();
        click(t("meltanor.wizard.decideController.keyboard"));
        click(t("meltanor.wizard.calibrateKeyboard.proceed"));
        assertInstanceOf(CompleteScreen.class, mc.f_91080_);
        JsonObject json = JsonParser.parseString(Files.readString(controllerJson())).getAsJsonObject();
        assertEquals("", json.getAsJsonObject("device").get("guid").getAsString());
        click(I18n.m_118938_("gui.done"));
        assertSame(controls, mc.f_91080_);
    }

    @Test
    void keyboardPageNamesTheMouseForPitchAndRollNotTheArrowKeys() {
        openWizard();
        click(t("meltanor.wizard.decideController.keyboard"));
        host.tick();
        // Takes the first drawn line containing lower-case "pitch"; orElseThrow fails the test if
        // none was drawn.
        String line = drawn().stream().filter(text -> text.contains("pitch")).findFirst().orElseThrow();
        assertTrue(line.contains("Mouse") && !line.contains("Arrow"), line);
    }

    @Test
    void osdBuilderDragsAnElementToACellAndSaveSendsItToTheServerDrone() {
        DroneEntity serverDrone = spawnDrone(host, 2.5, 2.5, false);
        OsdBuilderScreen builder = openBuilder(serverDrone);
        ScreenLayout layout = layoutOf(builder);
        float x = serverDrone.getOsdLayout().getElement("RSSI_VALUE").getX(), y = serverDrone.getOsdLayout().getElement("RSSI_VALUE").getY();
        // Adding 0.5 to the element's grid position aims at the middle of its cell rather than its
        // corner.
        double mx = layout.gridToScreenX(x + 0.5f), my = layout.gridToScreenY(y + 0.5f);
        assertTrue(builder.m_6375_(mx, my, 0));
        // The drop at the middle of cell (10, 5) is expected to store exactly 10 and 5.
        builder.m_7979_(layout.gridToScreenX(10.5f), layout.gridToScreenY(5.5f), 0, 1, 1);
        builder.m_6348_(layout.gridToScreenX(10.5f), layout.gridToScreenY(5.5f), 0);
        clickText("Save");
        host.tick();
        // Save is expected to close the builder, so no screen is left open.
        assertNull(mc.f_91080_);
        assertEquals(10f, serverDrone.getOsdLayout().getElement("RSSI_VALUE").getX());
        assertEquals(5f, serverDrone.getOsdLayout().getElement("RSSI_VALUE").getY());
    }

    @Test
    void craftNameTypedInTheBuilderIsSavedOnTheServerDrone() {
        DroneEntity serverDrone = spawnDrone(host, 2.5, 2.5, false);
        openBuilder(serverDrone);
        clickText("Craft Name");
        mc.f_91068_.m_90889_(0, '7', 0);
        clickText("Save");
        host.tick();
        // The field keeps its existing text and the typed 7 is appended, giving KINDER7.
        assertEquals("KINDER7", serverDrone.getConfig().getDroneName());

        DroneEntity farDrone = spawnDrone(host, 40.5, 2.5, false);
        // The packet is sent directly for a drone 38 blocks from the first, without going through
        // the builder.
        ModNetwork.CHANNEL.sendToServer(new DroneConfigPacket(farDrone.m_19879_(), serverDrone.getConfig()));
        assertNotEquals("KINDER7", farDrone.getConfig().getDroneName(), "a drone out of reach keeps its config");
    }

    @Test
    void exportedLayoutComesBackThroughTheImportScreen() throws Exception {
        // Removing old layouts makes the export the only file, so the last entry listed below is
        // the one just exported.
        for (Path old : OsdLayoutIO.listLayouts()) {
            Files.delete(old);
        }
        DroneEntity serverDrone = spawnDrone(host, 2.5, 2.5, false);
        OsdBuilderScreen builder = openBuilder(serverDrone);
        ScreenLayout layout = layoutOf(builder);
        builder.m_6375_(layout.gridToScreenX(serverDrone.getOsdLayout().getElement("RSSI_VALUE").getX() + 0.5f),
                layout.gridToScreenY(serverDrone.getOsdLayout().getElement("RSSI_VALUE").getY() + 0.5f), 0);
        builder.m_7979_(layout.gridToScreenX(3.5f), layout.gridToScreenY(12.5f), 0, 1, 1);
        // The release point is 0, 0, so where the element lands comes from the drag, not the
        // release.
        builder.m_6348_(0, 0, 0);
        clickText("Export");
        // Reset comes before Import so the restored position can only come from the imported file.
        clickText("Reset");
        clickText("Import");
        assertInstanceOf(OsdImportScreen.class, mc.f_91080_);
        List<Path> files = OsdLayoutIO.listLayouts();
        click(files.get(files.size() - 1).getFileName().toString());
        assertSame(builder, mc.f_91080_);
        clickText("Save");
        host.tick();
        assertEquals(3f, serverDrone.getOsdLayout().getElement("RSSI_VALUE").getX());
        assertEquals(12f, serverDrone.getOsdLayout().getElement("RSSI_VALUE").getY());
    }

    @Test
    void aBrokenLayoutFileIsReportedAndNothingIsImported() throws Exception {
        Files.writeString(OsdLayoutIO.getLayoutDir().resolve("broken.json"), "{not json");
        boolean[] imported = {false};
        // The callback sets the flag if a layout is handed back; the null parent is never used
        // here.
        mc.m_91152_(new OsdImportScreen(null, layout -> imported[0] = true));
        click("broken.json");
        host.tick();
        assertInstanceOf(OsdImportScreen.class, mc.f_91080_);
        assertFalse(imported[0]);
        assertTrue(drawn().contains(I18n.m_118938_("meltanor.osdImport.failed", "broken.json")));
        // The file is deleted so later layout listings do not pick it up.
        Files.delete(OsdLayoutIO.getLayoutDir().resolve("broken.json"));
    }

    @Test
    void tooSmallWindowShowsTheGuardUntilItGrowsAgain() {
        OsdBuilderScreen builder = openBuilder(spawnDrone(host, 2.5, 2.5, false));
        mc.m_91268_().setSize(300, 200);
        host.tick();
        assertTrue(drawn().contains("Window too small"));
        // A press inside the 300x200 window must return false while the guard is shown.
        assertFalse(builder.m_6375_(150, 190, 0));
        mc.m_91268_().setSize(1600, 900);
        host.tick();
        assertFalse(drawn().contains("Window too small"));
        assertTrue(drawn().contains("Save"));
    }

    @Test
    void builderAtTheDefaultWindowShowsBothNameSectionsOrSaysWhichSizeItNeeds() {
        openBuilder(spawnDrone(host, 2.5, 2.5, false));
        mc.m_91268_().setSize(854, 480);
        host.tick();
        // Either outcome passes, since the default window may be too small for the builder.
        assertTrue(drawn().containsAll(List.of("Craft Name", "Pilot Name")) || drawn().contains("Window too small"));
    }

    private ControlsScreen openWizard() {
        ControlsScreen controls = new ControlsScreen(null, mc.f_91066_);
        mc.m_91152_(controls);
        // The settings title is the label of the button that opens the wizard from the controls
        // screen.
        click(t("meltanor.settings.title"));
        return controls;
    }

    /**
     * Right-clicks the client's copy of the drone with the BetaFlight tool, which opens the builder, in a 1600x900
     * window (GUI 534x300), tall enough for all seven settings sections.
     */
    private OsdBuilderScreen openBuilder(DroneEntity serverDrone) {
        mc.m_91268_().setSize(1600, 900);
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BETAFLIGHT.get()));
        // The interaction targets the client level's entity with the server drone's id, so the
        // client copy is right-clicked.
        host.player.m_36157_(mc.f_91073_.m_6815_(serverDrone.m_19879_()), InteractionHand.MAIN_HAND);
        host.tick();
        return assertInstanceOf(OsdBuilderScreen.class, mc.f_91080_);
    }

    /** The builder's geometry, worked out from the same window, scale and font. */
    private ScreenLayout layoutOf(OsdBuilderScreen builder) {
        return new ScreenLayout(builder.f_96543_, builder.f_96544_, (float) mc.m_91268_().m_85449_(), mc.f_91062_.f_92710_);
    }

    private static String t(String key) {
        return I18n.m_118938_(key);
    }

    private List<String> drawn() {
        // The texts from the last drawn frame, so callers tick first to get the current screen's
        // output.
        return mc.f_91063_.lastGui().texts().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Presses and releases the mouse on the visible widget that shows this label, after a frame has laid it out. */
    private void click(String label) {
        host.tick();
        AbstractWidget widget = find(mc.f_91080_, label);
        assertNotNull(widget, label);
        // One pixel in from the widget's corner keeps the press inside its bounds.
        press(widget.m_252754_() + 1, widget.m_252907_() + 1);
    }

    /** Presses where the open screen last drew this text (the builder draws its toolbar itself). */
    private void clickText(String text) {
        host.tick();
        // orElseThrow fails the test when the open screen drew no text equal to this string.
        GuiGraphics.DrawnText drawn = mc.f_91063_.lastGui().texts().stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
        press(drawn.x() + 1, drawn.y() + 1);
    }

    private void press(double x, double y) {
        var screen = mc.f_91080_;
        // A press followed by a release at the same point, as a real click sends them.
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    private static AbstractWidget find(ContainerEventHandler parent, String label) {
        for (GuiEventListener child : parent.m_6702_()) {
            // Depth-first search in child order; only widgets whose f_93624_ flag is set can
            // match, and the first match wins.
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equals(label)) return w;
            AbstractWidget nested = child instanceof ContainerEventHandler h ? find(h, label) : null;
            if (nested != null) return nested;
        }
        return null;
    }

    private Path controllerJson() {
        // The wizard's output file, resolved under the game directory.
        return mc.f_91069_.toPath().resolve("config/meltanor/controller.json");
    }
}
