/*
 * Lists general settings under two headings: a display toggle for the stick overlay, and camera
 * values for default angle and field of view. Each entry is bound directly to static FpvConfig
 * accessors.
 */
package com.meltanor.gui.list;

import com.meltanor.FpvConfig;
import com.meltanor.gui.entry.BooleanEntry;
import com.meltanor.gui.entry.CategoryEntry;
import com.meltanor.gui.entry.FloatEntry;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

public class OtherSettingsList extends FPVList {

    public OtherSettingsList(Screen parentScreen) {
        super(parentScreen);
        buildEntries();
    }

    private void buildEntries() {
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.other.display")));
        m_7085_(new BooleanEntry(this, I18n.m_118938_("meltanor.other.stickOverlay"),
                FpvConfig::isStickOverlay, FpvConfig::setStickOverlay));

        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.other.camera")));
        // The last two FloatEntry arguments bound the values: 0 to 90 for default angle and 60 to
        // 180 for field of view.
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.other.defaultAngle"),
                FpvConfig::getDefaultAngle, FpvConfig::setDefaultAngle, 0f, 90f));
        m_7085_(new FloatEntry(this, I18n.m_118938_("meltanor.other.fov"),
                FpvConfig::getFov, FpvConfig::setFov, 60f, 180f));
    }
}
