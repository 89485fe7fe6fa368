/*
 * Calibration wizard that finds the controller input to use for arm. The first input seen moves
 * from BEGIN to PING. Repeating the same channel saves it and moves to FLIP, while a different
 * channel starts over. m_86600_ polls ControllerReader and ticks its listeners, and that drives
 * the callback registered by startListening. In FLIP the backwards button toggles the saved invert
 * flag, and the footer's proceed action opens CompleteScreen.
 */
package com.meltanor.gui.screen.wizard;

import com.meltanor.client.ControllerConfig;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.SettingsLoader;
import com.meltanor.gui.addon.BackProceedFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.widget.StickOverlayRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Arm channel calibration — channel-detection flow with invert toggle. */
public class CalibrateControllerArmScreen extends EmptyListScreen {

    public enum Step { BEGIN, PING, FLIP }

    /**
     * The listener callback, onBack, the footer lambdas and the rendering all branch on this
     * phase.
     */
    private Step step = Step.BEGIN;
    /**
     * Holds -1 when nothing is detected. For buttons the index counts past the axes, and
     * saveArmConfig converts it.
     */
    private int detectedChannel = -1;
    private boolean detectedIsButton = false;
    private Button backwardsButton;
    /**
     * Passed to renderListeningDots. It is set at construction and on the BEGIN→PING and PING→FLIP
     * transitions only.
     */
    private long lastProceedTime;
    /**
     * Holds 0 until a detection is accepted, which keeps the 500 ms flash in renderCustom off.
     */
    private long detectedTime = 0;

    public CalibrateControllerArmScreen(Screen previousScreen) {
        super(previousScreen, new WizardHeader(Component.m_237115_("meltanor.wizard.calibrateArm.title"), true),
                new BackProceedFooter());
        // The footer is created in the super call, so its callbacks are wired here through a cast.
        // The lambdas read step live, so label and visibility track the current phase.
        BackProceedFooter f = (BackProceedFooter) footer;
        f.completeConstructor(this::onProceed, this::getProceedLabel, this::isProceedVisible);
        f.overrideOnBack(this::onBack);
        lastProceedTime = System.currentTimeMillis();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centred on f_96543_ / 2, since 60 is half of its 120 width.
        backwardsButton = Button.m_253074_(
                Component.m_237115_("meltanor.wizard.calibrateArm.backwards"),
                b -> toggleInvert())
            .m_252794_(f_96543_ / 2 - 60, f_96544_ / 2 + 40).m_253046_(120, 20).m_253136_();
        // Starts false; renderCustom rewrites this flag every frame.
        backwardsButton.f_93624_ = false;
        this.m_142416_(backwardsButton);

        // Registers a listener on every m_7856_ call without resetting step.
        startListening();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Polls the reader first, then ticks its listeners.
        ControllerReader.getInstance().poll();
        ControllerReader.tickListeners();
    }

    private void startListening() {
        // Results are ignored in FLIP. In BEGIN the channel is recorded and listening restarts for
        // a second press. In PING a match confirms and saves, and any other channel resets to
        // BEGIN.
        ControllerReader.startInputListeningFull(result -> {
            if (step == Step.BEGIN) {
                detectedChannel = result.channel;
                detectedIsButton = result.isButton;
                playClickSound();
                detectedTime = System.currentTimeMillis();
                step = Step.PING;
                lastProceedTime = System.currentTimeMillis();
                startListening();
            } else if (step == Step.PING) {
                // For example, a first input on channel 3 followed by channel 3 saves and reaches
                // FLIP. If channel 5 follows instead, the step returns to BEGIN with -1.
                if (result.channel == detectedChannel) {
                    playClickSound();
                    detectedTime = System.currentTimeMillis();
                    saveArmConfig();
                    step = Step.FLIP;
                    lastProceedTime = System.currentTimeMillis();
                } else {
                    step = Step.BEGIN;
                    detectedChannel = -1;
                    startListening();
                }
            }
        });
    }

    private void saveArmConfig() {
        ControllerConfig config = ControllerReader.getConfig();
        if (detectedIsButton) {
            // With getAxisCount() 4 and detectedChannel 6, button index 2 is stored.
            int buttonIdx = detectedChannel - ControllerReader.getInstance().getAxisCount();
            config.setArmChannel(buttonIdx);
            config.setArmIsButton(true);
        } else {
            config.setArmChannel(detectedChannel);
            config.setArmIsButton(false);
        }
        // In this screen, only toggleInvert can set the flag true afterwards.
        config.setInvertArm(false); // default: normal
        SettingsLoader.saveControllerConfig(config);
    }

    private void toggleInvert() {
        ControllerConfig config = ControllerReader.getConfig();
        // Saves after each press, so two presses restore the stored value.
        config.setInvertArm(!config.isInvertArm());
        SettingsLoader.saveControllerConfig(config);
    }

    private void onProceed() {
        // Proceeding in BEGIN or PING does nothing.
        if (step == Step.FLIP) {
            openCompleteScreen();
        }
    }

    private void onBack() {
        // Listening stops first so no earlier listener fires into the reset state. Config already
        // saved by a confirmation is kept.
        ControllerReader.stopAllListening();
        if (step == Step.BEGIN) {
            m_7379_();
        } else {
            step = Step.BEGIN;
            detectedChannel = -1;
            startListening();
        }
    }

    private String getProceedLabel() {
        if (step == Step.FLIP) {
            return I18n.m_118938_("meltanor.wizard.calibrateArm.done");
        }
        return "";
    }

    private boolean isProceedVisible() {
        return step == Step.FLIP;
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderCustom(graphics, mouseX, mouseY, partialTick);

        // Title
        String title = getContentTitle();
        // The subtitle sits 15 below the title, at y 68.
        int titleY = 53;
        graphics.m_280137_(f_96547_, title, f_96543_ / 2, titleY, 0xFFFFFF);
        String subtitle = getContentSubtitle();
        if (subtitle != null) {
            graphics.m_280137_(f_96547_, subtitle, f_96543_ / 2, titleY + 15, 0xFFFFFF);
        }

        // The flag is true only in FLIP.
        backwardsButton.f_93624_ = (step == Step.FLIP);

        if (step == Step.BEGIN || step == Step.PING) {
            StickOverlayRenderer.renderListeningDots(graphics, f_96543_ / 2 - 30, f_96544_ / 2, lastProceedTime);
        }

        // Shows for 500 ms after each accepted detection: a detection at time t is drawn until t +
        // 499 ms.
        if (detectedTime > 0 && (System.currentTimeMillis() - detectedTime) < 500) {
            StickOverlayRenderer.renderDetected(graphics, f_96543_ / 2 - 25, f_96544_ / 2 + 20);
        }
    }

    private String getContentTitle() {
        return switch (step) {
            case BEGIN -> I18n.m_118938_("meltanor.wizard.calibrateArm.begin");
            case PING -> I18n.m_118938_("meltanor.wizard.calibrateArm.ping");
            case FLIP -> I18n.m_118938_("meltanor.wizard.calibrateArm.flip");
        };
    }

    private String getContentSubtitle() {
        return switch (step) {
            case BEGIN -> I18n.m_118938_("meltanor.wizard.calibrateArm.beginHint");
            case PING -> I18n.m_118938_("meltanor.wizard.calibrateArm.pingHint");
            case FLIP -> I18n.m_118938_("meltanor.wizard.calibrateArm.flipHint");
        };
    }

    private void playClickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    private void openCompleteScreen() {
        // Listening stops before the switch, and CompleteScreen receives this screen as its
        // parent.
        ControllerReader.stopAllListening();
        Minecraft.m_91087_().m_91152_(new CompleteScreen(this, CompleteScreen.Mode.CONTROLLER));
    }
}
