/*
 * Edits a private copy of the drone's config through a BetaFlightList and draws a rate curve for
 * one selected axis beside the list. The list calls setSelectedAxis when a rate row changes. Each
 * frame the chart reads that axis's rate, super rate and expo from the copy, along with the live
 * controller input. Edits reach the drone only when m_7379_ runs applyConfig, which stores the
 * copy on the local entity and sends it to the server.
 */
package com.meltanor.gui.screen;

import com.meltanor.client.ControllerReader;
import com.meltanor.client.DroneConfig;
import com.meltanor.entity.DroneEntity;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.list.BetaFlightList;
import com.meltanor.gui.widget.RateChart;
import com.meltanor.network.DroneConfigPacket;
import com.meltanor.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Beta Flight rates editor with curve visualization.
 */
public class BetaFlightScreen extends FpvScreen {
    private final DroneEntity drone;
    /**
     * Built by copyConfig from the drone config's NBT form. The list writes here, and the drone
     * gets it only in applyConfig.
     */
    private final DroneConfig editingConfig;
    private BetaFlightList list;

    private int selectedAxis = DroneConfig.CHANNEL_ROLL; // 0-3 (0=throttle), default roll

    private static final int CHART_WIDTH = 100;
    private static final int CHART_HEIGHT = 80;

    public BetaFlightScreen(Screen previousScreen, DroneEntity drone) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.betaflight.title"), false),
            new BackFooter());
        this.drone = drone;
        this.editingConfig = copyConfig(drone.getConfig());
    }

    private DroneConfig copyConfig(DroneConfig source) {
        return DroneConfig.fromNbt(source.toNbt());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The list writes into editingConfig, the same object renderCustom reads, so the chart
        // follows an edit on the next frame.
        this.list = new BetaFlightList(this, editingConfig, this::onConfigChange);
        this.m_7787_(list);
    }

    /**
     * Left empty because renderCustom rereads editingConfig every frame.
     */
    private void onConfigChange() {
    }

    public void setSelectedAxis(int axis) {
        this.selectedAxis = axis;
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);

        // Render chart
        int chartX = this.f_96543_ - 12 - CHART_WIDTH - 10;
        // chartX, set just above, leaves 12 plus 10 pixels to the right of the 100-wide chart;
        // with f_96543_ at 400, the chart spans x 278 to 378. The y value of 53 matches the 28 +
        // 25 in RatesScreen.
        int chartY = 53;

        float input = getInputForAxis(selectedAxis);

        RateChart.render(g, chartX, chartY, CHART_WIDTH, CHART_HEIGHT,
            editingConfig.getRcRate(selectedAxis),
            editingConfig.getSuperRate(selectedAxis),
            editingConfig.getExpo(selectedAxis),
            input);
    }

    /**
     * Maps a channel constant to the matching static ControllerReader reading. Any other value
     * gives 0, so the chart gets neutral input.
     */
    private float getInputForAxis(int axis) {
        ControllerReader.getInstance();
        switch (axis) {
            case DroneConfig.CHANNEL_THROTTLE: return ControllerReader.getThrottle();
            case DroneConfig.CHANNEL_YAW: return ControllerReader.getYaw();
            case DroneConfig.CHANNEL_PITCH: return ControllerReader.getPitch();
            case DroneConfig.CHANNEL_ROLL: return ControllerReader.getRoll();
            default: return 0f;
        }
    }

    @Override
    public void m_7379_() {
        // Runs before the superclass version, so each call of m_7379_ stores and sends the edited
        // copy; nothing here discards edits on close.
        applyConfig();
        super.m_7379_();
    }

    private void applyConfig() {
        drone.setConfig(editingConfig);
        // The packet carries drone.m_19879_() together with the config, and the entity already
        // holds the same config locally from the line above.
        ModNetwork.CHANNEL.sendToServer(new DroneConfigPacket(drone.m_19879_(), editingConfig));
    }
}
