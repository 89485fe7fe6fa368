/*
 * Shows a RatesList over the ControllerReader config and draws a rate curve beside it, always for
 * the roll channel. The config is fetched once in the constructor. The list and the chart both
 * read that same object, so an edit in the list shows in the chart on the next frame.
 */
package com.meltanor.gui.screen;

import com.meltanor.client.ControllerConfig;
import com.meltanor.client.ControllerReader;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.list.RatesList;
import com.meltanor.gui.widget.RateChart;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Rates configuration screen with visual curve preview.
 */
public class RatesScreen extends FpvScreen {
    private RatesList list;
    /**
     * Captured in the constructor, so every rerun of m_7856_ builds its list on this same object.
     */
    private final ControllerConfig config;

    private static final int CHART_WIDTH = 100;
    private static final int CHART_HEIGHT = 80;

    public RatesScreen(Screen previousScreen) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.settings.rates"), false),
            new BackFooter());
        ControllerReader reader = ControllerReader.getInstance();
        this.config = reader.getConfig();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        this.list = new RatesList(this, config);
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);

        // Render chart using roll rates (axis 3) as preview
        int chartX = this.f_96543_ - 12 - CHART_WIDTH - 10;
        // 28 + 25 gives 53, the same y as BetaFlightScreen. chartX leaves 12 plus 10 pixels right
        // of the 100-wide chart, so it starts at x 278 when f_96543_ is 400.
        int chartY = 28 + 25;

        // Get current input for axis 3 (roll)
        ControllerReader.getInstance();
        float rollInput = ControllerReader.getRoll();

        // Unlike BetaFlightScreen, there is no axis selection here: both the live input and the
        // three rate values always come from roll.
        RateChart.render(g, chartX, chartY, CHART_WIDTH, CHART_HEIGHT,
            config.getRcRate(ControllerConfig.CHANNEL_ROLL),
            config.getSuperRate(ControllerConfig.CHANNEL_ROLL),
            config.getExpo(ControllerConfig.CHANNEL_ROLL),
            rollInput);
    }
}
