/*
 * Lets a held item disrupt nearby drones. On the server, use() collects every living
 * AbstractDroneEntity whose distance from the player falls in the configured band, and optionally
 * only those in the player's line of sight. It calls applyJamming on each match and adds sparks
 * and a sound at that drone, then plays one sound at the player. Finally it may shrink the stack.
 * All tuning is read from the jammer section of MeltaNorConfig on each call.
 */
package com.meltanor.item;

import com.meltanor.MeltaNorConfig;
import com.meltanor.entity.AbstractDroneEntity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Hand-held signal jammer. Applies jamming to all drones between the configured
 * minimum range and radius around the player. Consumed on use when the config
 * enables it (never in creative).
 */
public class JammerItem extends Item {

    public JammerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        var cfg = MeltaNorConfig.INSTANCE.jammer;
        // A disabled jammer does nothing on either side and returns PASS.
        if (!cfg.enabled) return InteractionResult.PASS;
        // The client only reports success, so jamming, effects and consumption run solely on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ItemStack stack = player.getItemInHand(hand);
        // The inflated box is a coarse cube. The predicate then applies the true distance: with
        // radius 16, a drone offset (15, 15, 0) is in the box but about 21.2 away, so it is
        // rejected.
        List<AbstractDroneEntity> drones = level.getEntitiesOfClass(
                AbstractDroneEntity.class,
                player.getBoundingBox().inflate(cfg.radius),
                d -> {
                    double dist = d.distanceTo(player);
                    // Both bounds are inclusive: with min_range 2 and radius 16, drones 2 to 16
                    // blocks away qualify.
                    return d.isAlive() && dist >= cfg.min_range && dist <= cfg.radius
                            && (!cfg.require_line_of_sight || player.hasLineOfSight(d));
                });

        for (AbstractDroneEntity drone : drones) {
            drone.applyJamming(cfg.jam_duration_ticks);
            // The pattern match gives access to ServerLevel.sendParticles.
            if (level instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        drone.getX(), drone.getY() + 0.3, drone.getZ(),
                        16, 0.4, 0.4, 0.4, 0.05);
                sl.playSound(null, drone.getX(), drone.getY(), drone.getZ(),
                        SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 1.0f, 1.8f);
            }
        }

        // This plays even when no drone matched.
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 1.6f);

        // The item is used up after the jamming. Creative players keep it.
        if (cfg.consume_on_use && !player.isCreative()) stack.shrink(1);
        // This returns SUCCESS even if the list was empty.
        return InteractionResult.SUCCESS;
    }
}
