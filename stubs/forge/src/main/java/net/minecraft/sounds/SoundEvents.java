// Stand-in for Minecraft 1.20.1's SoundEvents (SRG names); the vanilla sounds 002 plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11886_ = SoundEvent.m_262824_(new ResourceLocation("item.elytra.flying"));
    public static final Holder<SoundEvent> f_12490_ = Holder.m_205709_(SoundEvent.m_262824_(new ResourceLocation("ui.button.click")));
}
