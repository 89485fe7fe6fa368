/*
 * Runs the controller calibration wizard step by step: the user centers the sticks, then pushes
 * each stick up and right to bind the throttle, yaw, pitch and roll channels with their invert
 * flags. Next the sticks are swept to record the axis range, and finally live values are shown for
 * checking. The step field drives everything. onProceed and onBack move it and start the matching
 * ControllerReader listener. The listener callbacks write to the shared config, save it, and then
 * set showRecenter or jump to VERIFY. m_86600_ polls the reader and ticks its listeners each tick,
 * and renderCustom reads step, showRecenter and both timestamps every frame to pick text,
 * highlights and animation.
 */
package com.meltanor.gui.screen.wizard;

import com.meltanor.client.ControllerConfig;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.RangeListener;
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

/**
 * Controller calibration wizard step that maps stick channels and records the axis range,
 * shown with animated stick overlays.
 */
public class CalibrateControllerStickScreen extends EmptyListScreen {
    /**
     * Side length in pixels of each stick grid. It also fixes the bottom edge: 142 + 80 / 2 = 182.
     */
    private static final int STICK_SIZE = 80;
    /**
     * Horizontal distance of each stick center from the screen middle. With a width of 400, the
     * sticks sit at x 140 and x 260.
     */
    private static final int STICK_OFFSET_X = 60;

    /**
     * Constant order matters, because onBack rewinds with ordinal() - 1. Reordering these changes
     * where Back leads.
     */
    public enum Step {
        FIRST_CENTERING,
        LEFT_UP,
        LEFT_RIGHT,
        RIGHT_UP,
        RIGHT_RIGHT,
        RANGE,
        VERIFY
    }

    private Step step = Step.FIRST_CENTERING;
    /**
     * Set by the channel callback after a detection. While it is true, proceed is visible with the
     * centered label, the title turns into the recenter prompt, and the next proceed advances
     * exactly one step.
     */
    private boolean showRecenter = false;
    private Button retryButton;
    /**
     * Start point of the animation loop in getLoopPhase and of the listening dots. It is reset on proceed,
     * on retry and when the range completes, so every animation restarts at phase 0.
     */
    private long lastProceedTime;
    /**
     * Time of the last channel detection, or 0 when there is none. It drives the 500 ms detected
     * indicator and is cleared on every proceed.
     */
    private long detectedTime = 0;

    public CalibrateControllerStickScreen(Screen previousScreen) {
        super(previousScreen,
                new WizardHeader(Component.m_237115_("meltanor.wizard.calibrateStick.title"), true),
                new BackProceedFooter());
        BackProceedFooter footer = (BackProceedFooter) this.footer;
        footer.completeConstructor(this::onProceed, this::getProceedLabel, this::isProceedVisible);
        footer.overrideOnBack(this::onBack);
        // Starts the centering animation at phase 0 on the first frame.
        lastProceedTime = System.currentTimeMillis();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Retry button (hidden until verification step)
        retryButton = Button.m_253074_(
                Component.m_237115_("meltanor.wizard.calibrateStick.retry"),
                btn -> retryCalibration())
            .m_252794_(this.f_96543_ / 2 - 40, getStickBottomY() + 28)
            .m_253046_(80, 20)
            .m_253136_();
        // Starts hidden. renderCustom reassigns visibility every frame, showing the button only in
        // VERIFY.
        retryButton.f_93624_ = false;
        this.m_142416_(retryButton);
    }

    private int getStickCenterY() {
        // Fixed position of sticks
        return 142;
    }

    private int getStickBottomY() {
        // 142 + 40 = 182. The retry button sits at 182 + 28 = 210 and the indicators at 182 + 12 =
        // 194.
        return getStickCenterY() + STICK_SIZE / 2;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        ControllerReader.getInstance().poll();
        ControllerReader.tickListeners();
    }

    public void startListening() {
        // The sign of the axis difference on the detected channel sets inversion. For example, a
        // difference of -0.8 while pushing up sets invert true and 0.8 sets false. Any step
        // outside the four stick steps binds nothing, but still clicks, saves and shows the
        // recenter prompt.
        ControllerReader.startInputListening(channel -> {
            ControllerConfig config = ControllerReader.getConfig();
            float value = ControllerReader.getAxisDiffOnChannel(channel);
            boolean invert = value < 0;
            switch (step) {
                case LEFT_UP -> {
                    config.setThrottleChannel(channel);
                    config.setInvertThrottle(invert);
                }
                case LEFT_RIGHT -> {
                    config.setYawChannel(channel);
                    config.setInvertYaw(invert);
                }
                case RIGHT_UP -> {
                    config.setPitchChannel(channel);
                    config.setInvertPitch(invert);
                }
                case RIGHT_RIGHT -> {
                    config.setRollChannel(channel);
                    config.setInvertRoll(invert);
                }
            }
            playClickSound();
            SettingsLoader.saveControllerConfig(config);
            detectedTime = System.currentTimeMillis();
            // Makes proceed visible, so the user must confirm the sticks are centered before the
            // next step starts listening.
            showRecenter = true;
        });
    }

    public void startRangeListening() {
        // When the range completes, the range is stored and saved, and the screen jumps straight
        // to VERIFY. The timestamp reset starts the live-value view on a fresh 1200 ms loop.
        ControllerReader.startRangeListening(range -> {
            ControllerConfig config = ControllerReader.getConfig();
            config.setAxisRange(range);
            SettingsLoader.saveControllerConfig(config);
            playClickSound();
            step = Step.VERIFY;
            lastProceedTime = System.currentTimeMillis();
        });
    }

    private void onProceed() {
        // Resets the animation start and the detected indicator on every press, even when the step
        // does not change.
        lastProceedTime = System.currentTimeMillis();
        detectedTime = 0;
        switch (step) {
            case FIRST_CENTERING -> {
                step = Step.LEFT_UP;
                startListening();
            }
            // Each stick step advances only after a detection has set showRecenter. Without one,
            // the press leaves the step unchanged.
            case LEFT_UP -> {
                if (showRecenter) {
                    showRecenter = false;
                    step = Step.LEFT_RIGHT;
                    startListening();
                }
            }
            case LEFT_RIGHT -> {
                if (showRecenter) {
                    showRecenter = false;
                    step = Step.RIGHT_UP;
                    startListening();
                }
            }
            case RIGHT_UP -> {
                if (showRecenter) {
                    showRecenter = false;
                    step = Step.RIGHT_RIGHT;
                    startListening();
                }
            }
            case RIGHT_RIGHT -> {
                if (showRecenter) {
                    showRecenter = false;
                    step = Step.RANGE;
                    startRangeListening();
                }
            }
            // RANGE normally ends through the range callback. This branch only runs if proceed is
            // pressed during RANGE, and isProceedVisible hides the button then.
            case RANGE -> step = Step.VERIFY;
            case VERIFY -> openArmCalibration();
        }
    }

    private void onBack() {
        // Every listener is stopped first, so each branch below leaves at most one fresh listener
        // running.
        ControllerReader.stopAllListening();
        if (step == Step.FIRST_CENTERING) {
            this.m_7379_();
        } else if (showRecenter) {
            showRecenter = false;
            startListening();
        } else {
            // For example, Back from RIGHT_UP goes to LEFT_RIGHT and listens for yaw again, and
            // Back from VERIFY goes to RANGE and restarts range recording.
            step = Step.values()[step.ordinal() - 1];
            // Only the four stick steps restart channel listening. RANGE restarts range listening;
            // FIRST_CENTERING and VERIFY start none.
            if (step == Step.RANGE) {
                startRangeListening();
            } else if (step != Step.FIRST_CENTERING && step != Step.VERIFY) {
                startListening();
            }
        }
    }

    /**
     * Returns to FIRST_CENTERING. The bindings already saved stay in the config until the repeated
     * steps overwrite them.
     */
    private void retryCalibration() {
        step = Step.FIRST_CENTERING;
        showRecenter = false;
        lastProceedTime = System.currentTimeMillis();
    }

    private String getProceedLabel() {
        // Labels match isProceedVisible. The empty string is only returned in states where the
        // button is hidden.
        if (step == Step.FIRST_CENTERING) {
            return I18n.m_118938_("meltanor.wizard.calibrateStick.ready");
        } else if (showRecenter) {
            return I18n.m_118938_("meltanor.wizard.calibrateStick.centered");
        } else if (step == Step.VERIFY) {
            return I18n.m_118938_("meltanor.wizard.calibrateStick.next");
        }
        return "";
    }

    private boolean isProceedVisible() {
        // Hidden while waiting for a stick push and during range recording, where the listener
        // callbacks move the wizard on.
        return step == Step.FIRST_CENTERING || showRecenter || step == Step.VERIFY;
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderCustom(graphics, mouseX, mouseY, partialTicks);

        // Content title
        String title = getContentTitle();
        // The title is drawn at y 53 and the optional subtitle 15 px lower, at 68.
        int titleY = 53;
        graphics.m_280137_(this.f_96547_, title, this.f_96543_ / 2, titleY, 0xFFFFFF);

        // Content subtitle
        String subtitle = getContentSubtitle();
        if (subtitle != null) {
            graphics.m_280137_(this.f_96547_, subtitle, this.f_96543_ / 2, titleY + 15, 0xFFFFFF);
        }

        // Render dual sticks
        renderSticks(graphics, partialTicks);

        // Show/hide retry button and position it under sticks
        retryButton.f_93624_ = (step == Step.VERIFY);
        retryButton.m_253211_(getStickBottomY() + 28);

        // Below sticks position for indicators
        int belowSticksY = getStickBottomY() + 12;

        // Progress bar for range step
        if (step == Step.RANGE) {
            // Range progress is drawn as a 200 px bar centered under the sticks. For example, a
            // width of 400 gives x = 200 - 100 = 100.
            float progress = RangeListener.getInstance().getProgress();
            int barWidth = 200;
            int barX = this.f_96543_ / 2 - barWidth / 2;
            StickOverlayRenderer.renderProgressBar(graphics, barX, belowSticksY, barWidth, 10, progress);
        }

        // Animated listening dots
        if (isListeningForInput()) {
            // Dots appear only while the reader listens for input and no detection is awaiting
            // recenter confirmation.
            StickOverlayRenderer.renderListeningDots(graphics, this.f_96543_ / 2 - 30, belowSticksY, lastProceedTime);
        }

        // Detection indicator with 0.5s timeout
        if (detectedTime > 0 && System.currentTimeMillis() - detectedTime < 500) {
            StickOverlayRenderer.renderDetected(graphics, this.f_96543_ / 2 - 25, belowSticksY);
        }
    }

    /**
     * The recenter prompt takes priority over the step title.
     */
    private String getContentTitle() {
        if (showRecenter) {
            return I18n.m_118938_("meltanor.wizard.calibrateStick.recenter");
        }
        return switch (step) {
            case FIRST_CENTERING -> I18n.m_118938_("meltanor.wizard.calibrateStick.centerSticks");
            case LEFT_UP -> I18n.m_118938_("meltanor.wizard.calibrateStick.leftUp");
            case LEFT_RIGHT -> I18n.m_118938_("meltanor.wizard.calibrateStick.leftRight");
            case RIGHT_UP -> I18n.m_118938_("meltanor.wizard.calibrateStick.rightUp");
            case RIGHT_RIGHT -> I18n.m_118938_("meltanor.wizard.calibrateStick.rightRight");
            case RANGE -> I18n.m_118938_("meltanor.wizard.calibrateStick.range");
            case VERIFY -> I18n.m_118938_("meltanor.wizard.calibrateStick.verify");
        };
    }

    private String getContentSubtitle() {
        if (showRecenter) {
            return I18n.m_118938_("meltanor.wizard.calibrateStick.recenterHint");
        }
        return switch (step) {
            case FIRST_CENTERING -> I18n.m_118938_("meltanor.wizard.calibrateStick.centerHint");
            case RANGE -> I18n.m_118938_("meltanor.wizard.calibrateStick.rangeHint");
            case VERIFY -> I18n.m_118938_("meltanor.wizard.calibrateStick.verifyHint");
            default -> null;
        };
    }

    private void renderSticks(GuiGraphics graphics, float partialTicks) {
        float t = getLoopPhase();

        // Dual stick animation (or raw values in verify mode)
        float leftX = getYawAnim(t);
        float leftY = getThrottleAnim(t);
        float rightX = getRollAnim(t);
        float rightY = getPitchAnim(t);

        int centerY = getStickCenterY();
        int leftStickX = this.f_96543_ / 2 - STICK_OFFSET_X;
        int rightStickX = this.f_96543_ / 2 + STICK_OFFSET_X;

        // Highlight state
        boolean leftSelected = showRecenter || step == Step.FIRST_CENTERING
            || step == Step.LEFT_UP || step == Step.LEFT_RIGHT
            || step == Step.RANGE || step == Step.VERIFY;
        boolean rightSelected = showRecenter || step == Step.FIRST_CENTERING
            || step == Step.RIGHT_UP || step == Step.RIGHT_RIGHT
            || step == Step.RANGE || step == Step.VERIFY;

        // Render sticks
        StickOverlayRenderer.renderStickGrid(graphics, leftStickX, centerY, STICK_SIZE, leftX, leftY, leftSelected);
        StickOverlayRenderer.renderStickGrid(graphics, rightStickX, centerY, STICK_SIZE, rightX, rightY, rightSelected);

        // Direction arrows for click indicator
        if (!showRecenter && step != Step.VERIFY) {
            renderDirectionArrows(graphics, leftStickX, rightStickX, centerY, t);
        }
    }

    private void renderDirectionArrows(GuiGraphics graphics, int leftX, int rightX, int centerY, float t) {
        switch (step) {
            case LEFT_UP -> StickOverlayRenderer.renderAnimatedArrow(graphics, leftX, centerY, StickOverlayRenderer.Direction.UP, t);
            case LEFT_RIGHT -> StickOverlayRenderer.renderAnimatedArrow(graphics, leftX, centerY, StickOverlayRenderer.Direction.RIGHT, t);
            case RIGHT_UP -> StickOverlayRenderer.renderAnimatedArrow(graphics, rightX, centerY, StickOverlayRenderer.Direction.UP, t);
            case RIGHT_RIGHT -> StickOverlayRenderer.renderAnimatedArrow(graphics, rightX, centerY, StickOverlayRenderer.Direction.RIGHT, t);
        }
    }

    /**
     * Returns the fraction of the current loop elapsed since lastProceedTime, in [0, 1). For
     * example, 2500 ms after a proceed with a 2000 ms loop gives 500 / 2000 = 0.25.
     */
    private float getLoopPhase() {
        // Centering and range animations use 2000ms, click/verify uses 1200ms
        int loopLength = (step == Step.FIRST_CENTERING || showRecenter || step == Step.RANGE)
            ? 2000
            : 1200;
        return (float) ((System.currentTimeMillis() - lastProceedTime) % loopLength) / loopLength;
    }

    /**
     * All four axis methods share one rule. Centering and recenter follow a spiral, and RANGE
     * follows a box path mapped from 0..1 to -1..1 (0 becomes -1, 1 stays 1). A stick step moves
     * only its own axis, VERIFY shows the live reader value, and anything else stays at 0.
     */
    private float getThrottleAnim(float t) {
        if (step == Step.FIRST_CENTERING || showRecenter) {
            return StickOverlayRenderer.getSpiralY(t);
        } else if (step == Step.RANGE) {
            return StickOverlayRenderer.getBoxY(t) * 2 - 1;
        } else if (step == Step.LEFT_UP) {
            return easeInOut(t);
        } else if (step == Step.VERIFY) {
            return ControllerReader.getThrottle();
        }
        return 0;
    }

    private float getYawAnim(float t) {
        if (step == Step.FIRST_CENTERING || showRecenter) {
            return StickOverlayRenderer.getSpiralX(t);
        } else if (step == Step.RANGE) {
            return StickOverlayRenderer.getBoxX(t) * 2 - 1;
        } else if (step == Step.LEFT_RIGHT) {
            return easeInOut(t);
        } else if (step == Step.VERIFY) {
            return ControllerReader.getYaw();
        }
        return 0;
    }

    private float getPitchAnim(float t) {
        if (step == Step.FIRST_CENTERING || showRecenter) {
            return StickOverlayRenderer.getSpiralY(t);
        } else if (step == Step.RANGE) {
            return StickOverlayRenderer.getBoxY(t) * 2 - 1;
        } else if (step == Step.RIGHT_UP) {
            return easeInOut(t);
        } else if (step == Step.VERIFY) {
            return ControllerReader.getPitch();
        }
        return 0;
    }

    private float getRollAnim(float t) {
        if (step == Step.FIRST_CENTERING || showRecenter) {
            return StickOverlayRenderer.getSpiralX(t);
        } else if (step == Step.RANGE) {
            return StickOverlayRenderer.getBoxX(t) * 2 - 1;
        } else if (step == Step.RIGHT_RIGHT) {
            return easeInOut(t);
        } else if (step == Step.VERIFY) {
            return ControllerReader.getRoll();
        }
        return 0;
    }

    /**
     * A triangle wave that goes 0 to 1 and back to 0 each loop. For example, t 0.25 gives 0.5, t
     * 0.5 gives 1, and t 0.75 gives 0.5.
     */
    private float easeInOut(float t) {
        float cycle = t * 2;
        if (cycle < 1) return cycle;
        return 2 - cycle;
    }

    private boolean isListeningForInput() {
        return ControllerReader.isInputListening() && !showRecenter;
    }

    private void playClickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    /**
     * Listeners are stopped before the arm step opens, and this screen is passed as its previous
     * screen.
     */
    private void openArmCalibration() {
        ControllerReader.stopAllListening();
        Minecraft.m_91087_().m_91152_(new CalibrateControllerArmScreen(this));
    }
}
