/*
 * Builds a scrolling settings list that edits a DroneConfig in place. It holds rate, super rate
 * and expo rows for yaw, pitch and roll, then physics rows, a drone name row and four preset
 * buttons. Each row reads its value through a getter lambda and writes through a setter lambda,
 * after which onChange runs the callback it was given. The rate rows also call selectAxis, so a
 * BetaFlightScreen parent switches its chart to the axis just edited. Preset buttons overwrite
 * many fields at once, then rebuildEntries recreates every row from the updated config.
 */
package com.meltanor.gui.list;

import com.meltanor.client.DroneConfig;
import com.meltanor.gui.entry.BooleanEntry;
import com.meltanor.gui.entry.CategoryEntry;
import com.meltanor.gui.entry.DoubleNavEntry;
import com.meltanor.gui.entry.FloatEntry;
import com.meltanor.gui.entry.StringEntry;
import com.meltanor.gui.screen.BetaFlightScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/**
 * Beta Flight rates list for rates, physics, and OSD settings.
 */
public class BetaFlightList extends FPVList {
    /**
     * The caller's object is stored as is, and every row and preset writes straight into it, so
     * the owner sees each change right away.
     */
    private final DroneConfig config;
    /**
     * May be null; onChange checks for that before running it.
     */
    private final Runnable onConfigChange;
    /**
     * Null when the parent is any other Screen, and then selectAxis does nothing.
     */
    private final BetaFlightScreen betaFlightScreen;

    public BetaFlightList(Screen parentScreen, DroneConfig config, Runnable onConfigChange) {
        super(parentScreen);
        this.config = config;
        this.onConfigChange = onConfigChange;
        this.betaFlightScreen = parentScreen instanceof BetaFlightScreen ? (BetaFlightScreen) parentScreen : null;

        // buildEntries reads config through its lambdas, so it runs only after all three fields
        // are assigned.
        buildEntries();
    }

    /**
     * Appends rows in display order and clears nothing itself. It is called once from the
     * constructor and again from rebuildEntries, which calls m_93516_ first.
     */
    private void buildEntries() {
        // Yaw (axis 1)
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.betaflight.rates.yaw")));
        // Rate rows allow 0.0 to 2.55, while super rate and expo rows allow 0.0 to 1.0. Each
        // setter stores the value, then points the parent chart at this axis, then notifies the
        // callback.
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.rate"),
                () -> config.getRcRate(DroneConfig.CHANNEL_YAW),
                v -> { config.setRcRate(DroneConfig.CHANNEL_YAW, v); selectAxis(DroneConfig.CHANNEL_YAW); onChange(); },
                0.0f, 2.55f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.super"),
                () -> config.getSuperRate(DroneConfig.CHANNEL_YAW),
                v -> { config.setSuperRate(DroneConfig.CHANNEL_YAW, v); selectAxis(DroneConfig.CHANNEL_YAW); onChange(); },
                0.0f, 1.0f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.expo"),
                () -> config.getExpo(DroneConfig.CHANNEL_YAW),
                v -> { config.setExpo(DroneConfig.CHANNEL_YAW, v); selectAxis(DroneConfig.CHANNEL_YAW); onChange(); },
                0.0f, 1.0f));

        // Pitch (axis 2)
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.betaflight.rates.pitch")));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.rate"),
                () -> config.getRcRate(DroneConfig.CHANNEL_PITCH),
                v -> { config.setRcRate(DroneConfig.CHANNEL_PITCH, v); selectAxis(DroneConfig.CHANNEL_PITCH); onChange(); },
                0.0f, 2.55f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.super"),
                () -> config.getSuperRate(DroneConfig.CHANNEL_PITCH),
                v -> { config.setSuperRate(DroneConfig.CHANNEL_PITCH, v); selectAxis(DroneConfig.CHANNEL_PITCH); onChange(); },
                0.0f, 1.0f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.expo"),
                () -> config.getExpo(DroneConfig.CHANNEL_PITCH),
                v -> { config.setExpo(DroneConfig.CHANNEL_PITCH, v); selectAxis(DroneConfig.CHANNEL_PITCH); onChange(); },
                0.0f, 1.0f));

        // Roll (axis 3)
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.betaflight.rates.roll")));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.rate"),
                () -> config.getRcRate(DroneConfig.CHANNEL_ROLL),
                v -> { config.setRcRate(DroneConfig.CHANNEL_ROLL, v); selectAxis(DroneConfig.CHANNEL_ROLL); onChange(); },
                0.0f, 2.55f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.super"),
                () -> config.getSuperRate(DroneConfig.CHANNEL_ROLL),
                v -> { config.setSuperRate(DroneConfig.CHANNEL_ROLL, v); selectAxis(DroneConfig.CHANNEL_ROLL); onChange(); },
                0.0f, 1.0f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.rates.expo"),
                () -> config.getExpo(DroneConfig.CHANNEL_ROLL),
                v -> { config.setExpo(DroneConfig.CHANNEL_ROLL, v); selectAxis(DroneConfig.CHANNEL_ROLL); onChange(); },
                0.0f, 1.0f));

        // Physics
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.betaflight.physics")));
        // These rows belong to the whole drone, not to one channel, so their setters skip
        // selectAxis and the chart keeps whatever axis it last showed.
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.betaflight.motorKv"),
                config::getMotorKv,
                v -> { config.setMotorKv(v); onChange(); },
                1000f, 3000f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.betaflight.propDiameter"),
                config::getPropDiameter,
                v -> { config.setPropDiameter(v); onChange(); },
                3f, 7f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.betaflight.propPitch"),
                config::getPropPitch,
                v -> { config.setPropPitch(v); onChange(); },
                2f, 6f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.betaflight.drag"),
                config::getDragCoefficient,
                v -> { config.setDragCoefficient(v); onChange(); },
                0.5f, 2.0f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.betaflight.thrust"),
                config::getThrustMultiplier,
                v -> { config.setThrustMultiplier(v); onChange(); },
                0.5f, 2.0f));
        m_7085_(new BooleanEntry(this, I18n.m_118938_("meltanor.betaflight.3dMode"),
                config::isFlightMode3d,
                v -> { config.setFlightMode3d(v); onChange(); }));

        // OSD
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.betaflight.osd")));
        m_7085_(new StringEntry(this, I18n.m_118938_("meltanor.betaflight.droneName"),
                config::getDroneName,
                v -> { config.setDroneName(v); onChange(); }, 20));

        // Presets
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.betaflight.presets")));
        // Each DoubleNavEntry takes two label and handler pairs. The handlers ignore their button
        // argument and just run a preset.
        m_7085_(new DoubleNavEntry(this,
                I18n.m_118938_("meltanor.betaflight.preset.cinematic"),
                btn -> applyCinematicPreset(),
                I18n.m_118938_("meltanor.betaflight.preset.freestyle"),
                btn -> applyFreestylePreset()));
        m_7085_(new DoubleNavEntry(this,
                I18n.m_118938_("meltanor.betaflight.preset.racing"),
                btn -> applyRacingPreset(),
                I18n.m_118938_("meltanor.betaflight.preset.default"),
                btn -> applyDefaultPreset()));
    }

    /**
     * Forwards the channel whose rate row changed to the parent's chart. For example, editing the
     * pitch expo row passes CHANNEL_PITCH.
     */
    private void selectAxis(int axis) {
        if (betaFlightScreen != null) {
            betaFlightScreen.setSelectedAxis(axis);
        }
    }

    private void onChange() {
        if (onConfigChange != null) {
            onConfigChange.run();
        }
    }

    /**
     * Gives yaw, pitch and roll the same values (rate 0.50, super 0.40, expo 0.30) and sets thrust
     * to 0.80. Motor, prop, drag, 3D mode, name and any other channel keep their values.
     * rebuildEntries runs last so the rows show the new numbers.
     */
    private void applyCinematicPreset() {
        config.setRcRate(DroneConfig.CHANNEL_YAW, 0.50f); config.setRcRate(DroneConfig.CHANNEL_PITCH, 0.50f); config.setRcRate(DroneConfig.CHANNEL_ROLL, 0.50f);
        config.setSuperRate(DroneConfig.CHANNEL_YAW, 0.40f); config.setSuperRate(DroneConfig.CHANNEL_PITCH, 0.40f); config.setSuperRate(DroneConfig.CHANNEL_ROLL, 0.40f);
        config.setExpo(DroneConfig.CHANNEL_YAW, 0.30f); config.setExpo(DroneConfig.CHANNEL_PITCH, 0.30f); config.setExpo(DroneConfig.CHANNEL_ROLL, 0.30f);
        config.setThrustMultiplier(0.80f);
        onChange();
        rebuildEntries();
    }

    /**
     * Same shape as the cinematic preset, with rate 1.15, super 0.67, expo 0 and thrust 1.00 on
     * all three axes.
     */
    private void applyFreestylePreset() {
        config.setRcRate(DroneConfig.CHANNEL_YAW, 1.15f); config.setRcRate(DroneConfig.CHANNEL_PITCH, 1.15f); config.setRcRate(DroneConfig.CHANNEL_ROLL, 1.15f);
        config.setSuperRate(DroneConfig.CHANNEL_YAW, 0.67f); config.setSuperRate(DroneConfig.CHANNEL_PITCH, 0.67f); config.setSuperRate(DroneConfig.CHANNEL_ROLL, 0.67f);
        config.setExpo(DroneConfig.CHANNEL_YAW, 0.00f); config.setExpo(DroneConfig.CHANNEL_PITCH, 0.00f); config.setExpo(DroneConfig.CHANNEL_ROLL, 0.00f);
        config.setThrustMultiplier(1.00f);
        onChange();
        rebuildEntries();
    }

    /**
     * Same shape again: rate 1.30, super 0.80, expo 0 and thrust 1.20, the highest rates and
     * thrust of the three fixed presets.
     */
    private void applyRacingPreset() {
        config.setRcRate(DroneConfig.CHANNEL_YAW, 1.30f); config.setRcRate(DroneConfig.CHANNEL_PITCH, 1.30f); config.setRcRate(DroneConfig.CHANNEL_ROLL, 1.30f);
        config.setSuperRate(DroneConfig.CHANNEL_YAW, 0.80f); config.setSuperRate(DroneConfig.CHANNEL_PITCH, 0.80f); config.setSuperRate(DroneConfig.CHANNEL_ROLL, 0.80f);
        config.setExpo(DroneConfig.CHANNEL_YAW, 0.00f); config.setExpo(DroneConfig.CHANNEL_PITCH, 0.00f); config.setExpo(DroneConfig.CHANNEL_ROLL, 0.00f);
        config.setThrustMultiplier(1.20f);
        onChange();
        rebuildEntries();
    }

    /**
     * Unlike the other presets, this one copies every field the list edits from a fresh
     * DroneConfig.defaults(), including the physics values, 3D mode and drone name.
     */
    private void applyDefaultPreset() {
        DroneConfig defaults = DroneConfig.defaults();
        // Resets channels 0 through 3, so it covers four channels even though the rows edit only
        // three.
        for (int channel = 0; channel < 4; channel++) {
            config.setRcRate(channel, defaults.getRcRate(channel));
            config.setSuperRate(channel, defaults.getSuperRate(channel));
            config.setExpo(channel, defaults.getExpo(channel));
        }
        config.setMotorKv(defaults.getMotorKv());
        config.setPropDiameter(defaults.getPropDiameter());
        config.setPropPitch(defaults.getPropPitch());
        config.setDragCoefficient(defaults.getDragCoefficient());
        config.setThrustMultiplier(defaults.getThrustMultiplier());
        config.setFlightMode3d(defaults.isFlightMode3d());
        config.setDroneName(defaults.getDroneName());
        onChange();
        rebuildEntries();
    }

    /**
     * buildEntries only appends, so m_93516_ runs before it.
     */
    private void rebuildEntries() {
        this.m_93516_();
        buildEntries();
    }
}
