/*
 * Binds six keys in the mod's own key category and turns their presses and mouse scrolls into
 * drone, video and thermal-camera actions. The outer class registers the mappings on the mod bus.
 * The nested ForgeEvents class listens on the game bus, checks each mapping on every key event and
 * calls one handler for each key that fires. The handlers read and change shared singletons
 * (ThermalState, LowResRenderer, NUCManager) and drone state that FPVMod looks up by player UUID,
 * and most of them report the result as an action-bar message in one orange colour. Scrolling is
 * resolved by priority: goggles channel, manual AGC, manual focus, then blocking the scroll during
 * flight.
 */
package com.meltanor.client;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.osd.BootStateManager;
import com.meltanor.client.thermal.AGCMode;
import com.meltanor.client.thermal.FocusMode;
import com.meltanor.client.thermal.NUCManager;
import com.meltanor.client.thermal.ThermalState;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.network.ChangeGogglesChannelPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.physics.PhysicsState;
import com.meltanor.render.LowResRenderer;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Key Manager for FPV Mod controls.
 * Handles client-side key registration and input events.
 */
@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyManager {

    // Key mappings - stored in the FPV Drone controls category
    public static final KeyMapping FPV_TOGGLE_KEY = new KeyMapping(
            "key.meltanor.arm_motors",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.categories.meltanor"
    );

    // Resolution preset cycle (creative, FPV mode only)
    public static final KeyMapping CYCLE_RESOLUTION_KEY = new KeyMapping(
            "key.meltanor.cycle_resolution",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F7,
            "key.categories.meltanor"
    );

    // Thermal camera toggle
    public static final KeyMapping THERMAL_TOGGLE_KEY = new KeyMapping(
            "key.meltanor.thermal_toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_END,
            "key.categories.meltanor"
    );

    // Manual NUC (sensor equalization)
    public static final KeyMapping THERMAL_NUC_KEY = new KeyMapping(
            "key.meltanor.thermal_nuc",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            "key.categories.meltanor"
    );

    // AGC mode cycle
    public static final KeyMapping THERMAL_AGC_MODE_KEY = new KeyMapping(
            "key.meltanor.thermal_agc_mode",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.meltanor"
    );

    // Focus mode cycle
    public static final KeyMapping THERMAL_FOCUS_MODE_KEY = new KeyMapping(
            "key.meltanor.thermal_focus_mode",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_HOME,
            "key.categories.meltanor"
    );

    /**
     * Register key mappings during mod setup.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // The order of registration has no effect on dispatch, because onKeyInput checks the
        // mappings in its own fixed order.
        event.register(FPV_TOGGLE_KEY);
        event.register(CYCLE_RESOLUTION_KEY);
        event.register(THERMAL_TOGGLE_KEY);
        event.register(THERMAL_NUC_KEY);
        event.register(THERMAL_AGC_MODE_KEY);
        event.register(THERMAL_FOCUS_MODE_KEY);
    }

    /**
     * Forge Event bus subscriber for key input.
     */
    @Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.m_91087_();
            
            // One null check here covers every key handler, so the handlers' own checks on
            // f_91074_ repeat it.
            if (mc.f_91074_ == null) return;

            // Handle FPV motor toggle
            if (FPV_TOGGLE_KEY.m_90859_()) {
                // The checks are independent rather than else-if, so one key event can run several
                // handlers if several mappings return true from m_90859_. They run as motor,
                // resolution, thermal, NUC, AGC, then focus.
                handleMotorToggle(mc);
            }

            // Handle resolution cycle
            if (CYCLE_RESOLUTION_KEY.m_90859_()) {
                handleCycleResolution(mc);
            }

            // Handle thermal camera toggle
            if (THERMAL_TOGGLE_KEY.m_90859_()) {
                handleThermalToggle(mc);
            }

            // Handle thermal NUC
            if (THERMAL_NUC_KEY.m_90859_()) {
                handleThermalNUC(mc);
            }

            // Handle AGC mode cycle
            if (THERMAL_AGC_MODE_KEY.m_90859_()) {
                handleThermalAgcMode(mc);
            }

            // Handle focus mode cycle
            if (THERMAL_FOCUS_MODE_KEY.m_90859_()) {
                handleThermalFocusMode(mc);
            }
        }

        /**
         * Cycles the renderer's resolution preset, then reads the new preset back. The same value
         * is saved to FpvConfig and shown, so the config and the message match the renderer.
         */
        private static void handleCycleResolution(Minecraft mc) {
            // Creative only
            if (!mc.f_91074_.m_7500_()) {
                return;
            }

            // Only works when in FPV mode
            if (FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).isEmpty()) {
                // There is no active drone id for this player, so the preset is left unchanged.
                return;
            }

            LowResRenderer renderer = LowResRenderer.getInstance();
            renderer.cycleResolution();

            // Save to config
            FpvConfig.setVideoResolution(renderer.getResolution());

            // Notify via action bar
            mc.f_91074_.m_5661_(
                Component.m_237113_("Resolution: " + renderer.getResolution().getDisplayName())
                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                    true
            );
        }

        private static void handleThermalToggle(Minecraft mc) {
            // Null checks
            if (mc.f_91074_ == null) {
                return;
            }
            
            // Creative only
            if (!mc.f_91074_.m_7500_()) {
                return;
            }
            
            // Not available while flying a thermal drone
            UUID playerId = mc.f_91074_.m_20148_();
            Optional<DroneEntity> activeDrone = FPVMod.getActiveDrone(playerId);
            // Only a thermal drone blocks the toggle. With no drone, or with a non-thermal drone,
            // the overlay still toggles.
            if (activeDrone.isPresent() && activeDrone.get().isThermal()) {
                return;
            }
            
            ThermalState thermal = ThermalState.getInstance();
            // The message key is chosen after the toggle, so it shows the new state.
            thermal.toggle();

            // Notify via action bar
            String msgKey = thermal.isActive() ? "meltanor.thermal.on" : "meltanor.thermal.off";
            mc.f_91074_.m_5661_(
                Component.m_237115_(msgKey)
                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                    true
            );
        }

        /**
         * Starts a manual NUC only while the thermal view is active. This handler shows no
         * message.
         */
        private static void handleThermalNUC(Minecraft mc) {
            if (mc.f_91074_ == null) {
                return;
            }
            
            ThermalState thermal = ThermalState.getInstance();
            if (!thermal.isActive()) {
                return;
            }
            
            NUCManager.getInstance().triggerNUC();
        }

        private static void handleThermalAgcMode(Minecraft mc) {
            if (mc.f_91074_ == null) {
                return;
            }
            
            ThermalState thermal = ThermalState.getInstance();
            if (!thermal.isActive()) {
                return;
            }
            
            // The message uses the enum constant's name() after cycling, for example "AGC:
            // MANUAL".
            thermal.cycleAgcMode();
            
            // Notify via action bar
            mc.f_91074_.m_5661_(
                Component.m_237113_("AGC: " + thermal.getAgcMode().name())
                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                    true
            );
        }

        /**
         * Cycles the focus mode and describes the new one. In MANUAL mode the message also shows
         * the current manual distance.
         */
        private static void handleThermalFocusMode(Minecraft mc) {
            if (mc.f_91074_ == null) {
                return;
            }
            
            ThermalState thermal = ThermalState.getInstance();
            if (!thermal.isActive()) {
                return;
            }
            
            thermal.cycleFocusMode();
            
            // Notify via action bar
            String msg = switch (thermal.getFocusMode()) {
                case OFF -> "Focus: OFF";
                case AUTO -> "Focus: AUTO";
                // The (int) cast truncates the distance, so 12.7 is shown as "Focus: MANUAL
                // (12m)".
                case MANUAL -> "Focus: MANUAL (" + (int) thermal.getManualFocusDistance() + "m)";
            };
            mc.f_91074_.m_5661_(
                Component.m_237113_(msg)
                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                    true
            );
        }

        /**
         * Each branch that handles the scroll cancels the event, so the normal scroll action does
         * not also run. The handlers are tried in priority order, and the first match returns.
         */
        @SubscribeEvent
        public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
            Minecraft mc = Minecraft.m_91087_();
            
            if (mc.f_91074_ == null) {
                return;
            }
            
            // FPV Goggles Channel Change (Shift + Scroll)
            if (Screen.m_96638_()) {
                // Check if player has goggles equipped or in hand
                ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
                ItemStack mainHand = mc.f_91074_.m_21205_();
                
                // Only the head slot and the main hand are checked, so goggles held in the off
                // hand do not enable the channel change.
                boolean hasGoggles = helmet.m_41720_() instanceof FpvGogglesItem || 
                                     mainHand.m_41720_() instanceof FpvGogglesItem;
                
                if (hasGoggles) {
                    // Send channel change to server
                    int direction = event.getScrollDelta() > 0 ? 1 : -1;
                    
                    // Only the sign of the delta is sent. A delta of 3.0 becomes +1, -0.5 becomes
                    // -1, and exactly 0 also becomes -1.
                    ModNetwork.CHANNEL.sendToServer(
                        new ChangeGogglesChannelPacket(direction));
                    
                    // Cancel scroll event and hotbar slot selection
                    event.setCanceled(true);
                    // Returning here means Shift+scroll with goggles never reaches the thermal
                    // AGC-gain branch, even if thermal is active.
                    return;
                }
            }
            
            // Thermal Image Quality Control (Shift + Mouse Wheel)
            // Handle thermal-specific controls - requires thermal active
            ThermalState thermal = ThermalState.getInstance();
            // With thermal off, the method returns before Priority 3, so the scroll is not
            // cancelled during FPV flight in that case.
            if (!thermal.isActive()) {
                return;
            }

            float delta = (float) event.getScrollDelta();
            // Shift is read again because this point is also reached when Shift is held but no
            // goggles are found.
            boolean shift = Screen.m_96638_();

            // Priority 1: Manual AGC parameters (only when AGC=MANUAL)
            if (thermal.getAgcMode() == AGCMode.MANUAL) {
                // In manual AGC, Shift+wheel changes the gain by delta × 0.02, so one notch of 1.0
                // adds 0.02. The plain wheel changes the offset by the same step.
                if (shift) {
                    // Shift + wheel = adjust AGC gain
                    float adjustment = delta * 0.02f;
                    thermal.adjustManualAgcGain(adjustment);
                    event.setCanceled(true);
                    return;
                } else if (thermal.getFocusMode() != FocusMode.MANUAL) {
                    // Wheel without shift = adjust AGC offset (only if Focus ≠ MANUAL to avoid conflict)
                    float adjustment = delta * 0.02f;
                    // Offset is adjusted only when focus is not MANUAL. With focus MANUAL and no
                    // Shift, control falls through to the focus branch instead.
                    thermal.adjustManualAgcOffset(adjustment);
                    event.setCanceled(true);
                    return;
                }
            }

            // Priority 2: Manual focus (only when Focus=MANUAL)
            if (thermal.getFocusMode() == FocusMode.MANUAL) {
                // Wheel = adjust focus distance
                float adjustment = delta * 2.0f;
                // The step is delta × 2.0, so one notch of -1.0 shortens the distance by 2. The
                // message below reads the distance back after the adjustment.
                thermal.adjustManualFocusDistance(adjustment);

                // Show message
                mc.f_91074_.m_5661_(
                    Component.m_237113_("Focus: " + (int) thermal.getManualFocusDistance() + "m")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                        true
                );
                event.setCanceled(true);
                return;
            }

            // Priority 3: Block scroll during FPV flight
            if (FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).isPresent()) {
                // This runs only while thermal is active and neither manual mode used the scroll.
                // It blocks the scroll while the player has an active drone id.
                event.setCanceled(true);
            }
        }

        /**
         * Arms the player's active drone or disarms it. Arming needs no running boot animation, a
         * linked remote when linked goggles are worn, and a battery. Arming moves the player to
         * the drone and enters FPV mode; disarming leaves FPV mode.
         */
        private static void handleMotorToggle(Minecraft mc) {
            if (mc.f_91074_ == null) return;

            UUID playerId = mc.f_91074_.m_20148_();

            // Check if player has an active drone
            if (FPVMod.getActiveDroneId(playerId).isEmpty()) {
                // The id lookup here and the entity lookup below are separate, so both can end the
                // toggle early.
                return;
            }

            // Block arming during boot animation
            if (BootStateManager.getInstance().isBootActive()) {
                // While the boot animation runs, presses are ignored in both directions, so
                // disarming is blocked too.
                return;
            }

            Optional<DroneEntity> droneOpt = FPVMod.getActiveDrone(playerId);
            if (droneOpt.isEmpty()) return;

            DroneEntity drone = droneOpt.get();

            // With FPV goggles equipped, require the linked remote
            ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
            if (helmet.m_41720_() instanceof FpvGogglesItem) {
                Optional<UUID> linkedDroneId = FpvGogglesItem.getLinkedDroneId(helmet);
                // The remote check applies only when the worn goggles carry a linked drone id.
                // Unlinked goggles skip it. The answer can be up to 20 ticks old, because
                // RemoteStateChecker caches it.
                if (linkedDroneId.isPresent()) {
                    // Check if remote control is in inventory (or off hand)
                    if (!RemoteStateChecker.hasLinkedRemote(mc.f_91074_, linkedDroneId.get())) {
                        mc.f_91074_.m_5661_(
                            Component.m_237115_("meltanor.status.connect_remote")
                                .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                            true
                        );
                        return;
                    }
                }
            }

            // Toggle motors armed state
            boolean newState = !drone.areMotorsArmed();

            // Check battery before arming
            if (newState && !drone.hasBattery()) {
                // The battery is checked only when arming, so a drone without a battery can still
                // be disarmed.
                mc.f_91074_.m_5661_(
                    Component.m_237115_("meltanor.status.no_battery")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                        true
                );
                return; // Cannot arm without battery
            }

            // The drone's flag is set first. The player's position, FPV mode and physics state are
            // updated after it.
            drone.setMotorsArmed(newState);

            if (newState) {
                // Arming motors: move player to drone position and enter FPV mode
                mc.f_91074_.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
                // The player is placed at the drone's coordinates before unRide and enterFPVMode
                // run.
                mc.f_91074_.unRide();

                FPVMod.enterFPVMode(mc.f_91074_, drone);

                // Arm the physics simulation
                PhysicsState physicsState = FPVMod.getPhysicsState(playerId);
                // If there is no PhysicsState for this player, only the drone's own flag and the
                // FPV mode change.
                if (physicsState != null) {
                    physicsState.setMotorsArmed(true);
                }
            } else {
                // Disarming motors
                PhysicsState physicsState = FPVMod.getPhysicsState(playerId);
                // The physics simulation is disarmed before finalizeDroneState takes the player
                // out of FPV mode.
                if (physicsState != null) {
                    physicsState.setMotorsArmed(false);
                }
                
                // Take player out of FPV mode immediately
                FPVMod.finalizeDroneState(mc.f_91074_);
            }
        }
    }
}
