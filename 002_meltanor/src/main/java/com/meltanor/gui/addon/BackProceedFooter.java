package com.meltanor.gui.addon;

import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.screen.FpvScreen;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Footer with Back at the left margin and Proceed at the right one, on the same row as BackFooter.
 * Proceed's label and visibility are read again on every frame, since wizard steps change without
 * a new init.
 */
public class BackProceedFooter extends ScreenAddon {
    private Button backButton;
    private Button proceedButton;
    private Runnable onProceed = () -> {};
    private Supplier<String> proceedLabel = () -> "";
    private BooleanSupplier proceedVisible = () -> true;
    @Nullable
    private Runnable onBack;

    /**
     * Called from the screen's constructor, before init; init runs again on every resize.
     */
    public void completeConstructor(Runnable onProceed, Supplier<String> proceedLabel, BooleanSupplier proceedVisible) {
        this.onProceed = onProceed;
        this.proceedLabel = proceedLabel;
        this.proceedVisible = proceedVisible;
    }

    /**
     * Without an override Back closes the screen, as in BackFooter.
     */
    public void overrideOnBack(Runnable onBack) {
        this.onBack = onBack;
    }

    @Override
    public void init(FpvScreen screen) {
        int y = screen.f_96544_ - WizardConfig.footerBottom - 20;
        backButton = Button.m_253074_(
                Component.m_237115_("gui.back"),
                b -> {
                    if (onBack != null) onBack.run();
                    else screen.m_7379_();
                }
        ).m_252794_(WizardConfig.left, y).m_253046_(WizardConfig.shortButtonWidth, 20).m_253136_();
        screen.addFpvWidget(backButton);

        int buttonWidth = WizardConfig.wideButtonWidth;
        proceedButton = Button.m_253074_(
                Component.m_237113_(proceedLabel.get()),
                b -> onProceed.run()
        ).m_252794_(screen.f_96543_ - WizardConfig.right - buttonWidth, y).m_253046_(buttonWidth, 20).m_253136_();
        proceedButton.f_93624_ = proceedVisible.getAsBoolean();
        screen.addFpvWidget(proceedButton);
    }

    @Override
    public void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        proceedButton.m_93666_(Component.m_237113_(proceedLabel.get()));
        proceedButton.f_93624_ = proceedVisible.getAsBoolean();
    }
}
