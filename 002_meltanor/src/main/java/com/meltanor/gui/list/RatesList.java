/*
 * Builds the rates editor. For yaw, pitch and roll it shows a heading and three FloatEntry rows
 * for rate, super rate and expo, each reading and writing one ControllerConfig value by channel
 * constant. Every row setter saves the rate profile immediately. A final row holds two preset
 * buttons. Each preset overwrites all nine values, saves once, then clears and rebuilds the list
 * so new rows are made from the changed config.
 */
package com.meltanor.gui.list;

import com.meltanor.client.ControllerConfig;
import com.meltanor.client.SettingsLoader;
import com.meltanor.gui.entry.CategoryEntry;
import com.meltanor.gui.entry.DoubleNavEntry;
import com.meltanor.gui.entry.FloatEntry;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

public class RatesList extends FPVList {

    /**
     * Shared with the caller; both the rows and the presets change this same object.
     */
    private final ControllerConfig config;

    public RatesList(Screen parentScreen, ControllerConfig config) {
        super(parentScreen);
        this.config = config;
        buildEntries();
    }

    private void buildEntries() {
        // Yaw
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.rates.yaw")));
        // Rate is bounded 0 to 2.55, while super rate and expo are bounded 0 to 1; the same three
        // ranges repeat for each axis.
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.rate"),
                () -> config.getRcRate(ControllerConfig.CHANNEL_YAW), v -> { config.setRcRate(ControllerConfig.CHANNEL_YAW, v); save(); }, 0f, 2.55f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.super"),
                () -> config.getSuperRate(ControllerConfig.CHANNEL_YAW), v -> { config.setSuperRate(ControllerConfig.CHANNEL_YAW, v); save(); }, 0f, 1f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.expo"),
                () -> config.getExpo(ControllerConfig.CHANNEL_YAW), v -> { config.setExpo(ControllerConfig.CHANNEL_YAW, v); save(); }, 0f, 1f));

        // Pitch
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.rates.pitch")));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.rate"),
                () -> config.getRcRate(ControllerConfig.CHANNEL_PITCH), v -> { config.setRcRate(ControllerConfig.CHANNEL_PITCH, v); save(); }, 0f, 2.55f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.super"),
                () -> config.getSuperRate(ControllerConfig.CHANNEL_PITCH), v -> { config.setSuperRate(ControllerConfig.CHANNEL_PITCH, v); save(); }, 0f, 1f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.expo"),
                () -> config.getExpo(ControllerConfig.CHANNEL_PITCH), v -> { config.setExpo(ControllerConfig.CHANNEL_PITCH, v); save(); }, 0f, 1f));

        // Roll
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.rates.roll")));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.rate"),
                () -> config.getRcRate(ControllerConfig.CHANNEL_ROLL), v -> { config.setRcRate(ControllerConfig.CHANNEL_ROLL, v); save(); }, 0f, 2.55f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.super"),
                () -> config.getSuperRate(ControllerConfig.CHANNEL_ROLL), v -> { config.setSuperRate(ControllerConfig.CHANNEL_ROLL, v); save(); }, 0f, 1f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.expo"),
                () -> config.getExpo(ControllerConfig.CHANNEL_ROLL), v -> { config.setExpo(ControllerConfig.CHANNEL_ROLL, v); save(); }, 0f, 1f));

        // The empty label gives a blank heading row that sets the preset buttons apart from the
        // roll group.
        m_7085_(new CategoryEntry(this, ""));
        m_7085_(new DoubleNavEntry(this,
                I18n.m_118938_("meltanor.rates.slowReset"), btn -> applySlowPreset(),
                I18n.m_118938_("meltanor.rates.fastReset"), btn -> applyFastPreset()));
    }

    /**
     * All nine setters run before a single save(), so the profile is written once with the full
     * preset in place.
     */
    private void applySlowPreset() {
        // Slow Reset: rcRates 0.7, superRates 0.5, expo 0.2
        config.setRcRate(ControllerConfig.CHANNEL_YAW, 0.7f); config.setRcRate(ControllerConfig.CHANNEL_PITCH, 0.7f); config.setRcRate(ControllerConfig.CHANNEL_ROLL, 0.7f);
        config.setSuperRate(ControllerConfig.CHANNEL_YAW, 0.5f); config.setSuperRate(ControllerConfig.CHANNEL_PITCH, 0.5f); config.setSuperRate(ControllerConfig.CHANNEL_ROLL, 0.5f);
        config.setExpo(ControllerConfig.CHANNEL_YAW, 0.2f); config.setExpo(ControllerConfig.CHANNEL_PITCH, 0.2f); config.setExpo(ControllerConfig.CHANNEL_ROLL, 0.2f);
        save();
        // Rebuilding after the save replaces every row with a new one built from the preset
        // values.
        rebuildEntries();
    }

    /**
     * Follows the same order as the slow preset: set all nine values, save once, then rebuild.
     */
    private void applyFastPreset() {
        // Fast Reset: rcRates 1.0, superRates 0.7, expo 0.0
        config.setRcRate(ControllerConfig.CHANNEL_YAW, 1.0f); config.setRcRate(ControllerConfig.CHANNEL_PITCH, 1.0f); config.setRcRate(ControllerConfig.CHANNEL_ROLL, 1.0f);
        config.setSuperRate(ControllerConfig.CHANNEL_YAW, 0.7f); config.setSuperRate(ControllerConfig.CHANNEL_PITCH, 0.7f); config.setSuperRate(ControllerConfig.CHANNEL_ROLL, 0.7f);
        config.setExpo(ControllerConfig.CHANNEL_YAW, 0.0f); config.setExpo(ControllerConfig.CHANNEL_PITCH, 0.0f); config.setExpo(ControllerConfig.CHANNEL_ROLL, 0.0f);
        save();
        rebuildEntries();
    }

    private void rebuildEntries() {
        // Clearing first stops buildEntries from adding a second copy of every row.
        this.m_93516_();
        buildEntries();
    }

    /**
     * Uses saveRateProfile rather than saveControllerConfig, even though it is given the same
     * ControllerConfig type.
     */
    private void save() {
        SettingsLoader.saveRateProfile(config);
    }
}
