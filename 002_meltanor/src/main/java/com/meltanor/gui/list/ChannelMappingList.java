/*
 * Builds the channel mapping list: an axes heading with throttle, yaw, pitch and roll rows, then a
 * switches heading with an arm row. Each row gets getter and setter lambdas over the shared
 * ControllerConfig. Every setter lambda writes its value and then calls save(), so each single
 * change is stored at once. A row's listen action calls startListening with that row's slot
 * number. startListening then gives the ControllerReader singleton a callback that assigns the
 * next detected channel to that row.
 */
package com.meltanor.gui.list;

import com.meltanor.client.ControllerConfig;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.SettingsLoader;
import com.meltanor.gui.entry.CategoryEntry;
import com.meltanor.gui.entry.ChannelEntry;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

public class ChannelMappingList extends FPVList {

    private final ControllerConfig config;
    /**
     * The row waiting for controller input, or null when no row is waiting; startListening
     * replaces it, so only one row waits at a time.
     */
    private ChannelEntry activeChannelEntry;

    public ChannelMappingList(Screen parentScreen, ControllerConfig config) {
        super(parentScreen);
        this.config = config;
        buildEntries();
    }

    private void buildEntries() {
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.channel.axes")));

        m_7085_(new ChannelEntry(this, I18n.m_118938_("meltanor.channel.throttle"),
                config::getThrottleChannel, ch -> { config.setThrottleChannel(ch); save(); },
                config::isInvertThrottle, inv -> { config.setInvertThrottle(inv); save(); },
                () -> startListening(0)));

        m_7085_(new ChannelEntry(this, I18n.m_118938_("meltanor.channel.yaw"),
                config::getYawChannel, ch -> { config.setYawChannel(ch); save(); },
                config::isInvertYaw, inv -> { config.setInvertYaw(inv); save(); },
                () -> startListening(1)));

        m_7085_(new ChannelEntry(this, I18n.m_118938_("meltanor.channel.pitch"),
                config::getPitchChannel, ch -> { config.setPitchChannel(ch); save(); },
                config::isInvertPitch, inv -> { config.setInvertPitch(inv); save(); },
                () -> startListening(2)));

        m_7085_(new ChannelEntry(this, I18n.m_118938_("meltanor.channel.roll"),
                config::getRollChannel, ch -> { config.setRollChannel(ch); save(); },
                config::isInvertRoll, inv -> { config.setInvertRoll(inv); save(); },
                () -> startListening(3)));

        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.channel.switches")));

        m_7085_(new ChannelEntry(this, I18n.m_118938_("meltanor.channel.arm"),
                config::getArmChannel, ch -> { config.setArmChannel(ch); save(); },
                config::isInvertArm, inv -> { config.setInvertArm(inv); save(); },
                () -> startListening(4)));
    }

    private void startListening(int entryIndex) {
        // The previous waiting row is stopped before the new one is picked, so an earlier click
        // cannot keep listening alongside the newest one.
        if (activeChannelEntry != null) {
            activeChannelEntry.stopListening();
        }
        // entryIndex 0=throttle, 1=yaw, 2=pitch, 3=roll, 4=arm
        // +1 because entries[0] is a CategoryEntry; the arm entry also follows the switches CategoryEntry
        activeChannelEntry = (ChannelEntry) m_6702_().get(entryIndex < 4 ? entryIndex + 1 : entryIndex + 2);
        // The callback reads activeChannelEntry when it fires, not when it is registered. It then
        // clears the field and saves the whole config.
        ControllerReader.getInstance().startInputListening(channel -> {
            activeChannelEntry.setChannel(channel);
            activeChannelEntry = null;
            save();
        });
    }

    /**
     * Writes the entire ControllerConfig through SettingsLoader, not only the field that changed.
     */
    private void save() {
        SettingsLoader.saveControllerConfig(config);
    }
}
