/*
 * Simulates a quadcopter's motion once per step call: a translational pass integrates gravity,
 * quadratic drag and motor thrust in substeps of at most 7.8125 ms, then an orientation pass
 * either turns the look, up and left axes from stick or mouse rates or levels them toward world
 * up. Falling mode replaces both passes with a fixed angular velocity and scaled thrust and drag.
 * Gravity comes from a static PhysicsState call. An optional PhysicsState instance supplies
 * throttle cut, ground contact, mouse deltas and block tests, and its collideAndMove decides the
 * velocity after every substep; with no instance set, motion is free and those checks are skipped.
 */
package com.meltanor.physics;

import com.meltanor.client.ControllerReader;
import com.meltanor.client.Transforms;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DefaultPhysicsCore implements IPhysicsCore {

    /**
     * Degrees-to-radians factor (π/180); each rate is multiplied by it and by the elapsed time to
     * give a rotation angle.
     */
    private static final float RADS = 0.017453292519943295f;

    private Vector3f velocity = new Vector3f(0, 0, 0);
    /**
     * Orientation basis: look starts at +Z, up at +Y and left at +X, with left equal to up × look,
     * the relation that levelDrone, fallingStep and rotateDrone restore after each change.
     */
    private Vector3f droneLook = new Vector3f(0, 0, 1);
    private Vector3f droneUp = new Vector3f(0, 1, 0);
    private Vector3f droneLeft = new Vector3f(1, 0, 0);

    private float mass = 1.05f;
    private float motorKv = 1300f;
    private int batteryCells = 6;
    private float propDiameter = 0.2286f;
    private float propPitch = 0.1143f;
    private float dragCoefficient = 1.1f;
    private boolean flightMode3d = false;
    private float thrustMultiplier = 1.0f;
    private float reverseThrustFactor = 0.65f;
    private boolean motorsArmed = false;

    /**
     * Extra rotation rates from applyRotationalKick; rotateDrone adds them while any exceeds 0.01
     * and multiplies each by KICK_DECAY per call (0.96 under throttle cut), so a kick of 100 drops
     * to about 44 after five calls.
     */
    private float kickYaw = 0, kickPitch = 0, kickRoll = 0;
    private static final float KICK_DECAY = 0.85f;

    /**
     * Low-pass filtered stick rates kept between calls so turning rates change gradually;
     * ANGULAR_INERTIA_TAU is the filter's time constant.
     */
    private float smoothYawRate = 0, smoothPitchRate = 0, smoothRollRate = 0;
    private static final float ANGULAR_INERTIA_TAU = 0.04f;

    /**
     * Rate tables indexed 0 to 3; rotateDrone reads indices 1, 2 and 3 for yaw, pitch and roll.
     */
    private float[] rcRate = { 1.0f, 1.15f, 1.15f, 1.15f };
    private float[] superRate = { 0.7f, 0.67f, 0.67f, 0.67f };
    private float[] expo = { 0.0f, 0.0f, 0.0f, 0.0f };

    private boolean falling = false;
    private float fallingThrustFactor = 0f;
    private float fallingDragMultiplier = 1f;

    /**
     * Read only by fallingStep, where each is multiplied by dt and RADS, so the values are degrees
     * per unit of dt.
     */
    private float angVelYaw = 0f, angVelPitch = 0f, angVelRoll = 0f;

    private static final float DRONE_DRAG_AREA = 0.196f;
    private static final float DRONE_DRAG_CD = 1.1f;

    private static final float CELL_VOLTAGE = 3.7f;

    /**
     * propPitch, flight mode and the rate tables keep their field defaults, and the orientation
     * starts level, facing +Z.
     */
    public DefaultPhysicsCore(float mass, float motorKv, float propDiameter, float dragCoefficient, int batteryCells) {
        this.mass = mass;
        this.motorKv = motorKv;
        this.propDiameter = propDiameter;
        this.dragCoefficient = dragCoefficient;
        this.batteryCells = batteryCells;
    }

    private PhysicsState physicsState;

    public void setPhysicsState(PhysicsState state) {
        this.physicsState = state;
    }

    /**
     * Indices outside 0 to 3 are ignored without error; setSuperRate and setExpo behave the same
     * way.
     */
    public void setRcRate(int ch, float v) {
        if (ch >= 0 && ch < 4)
            rcRate[ch] = v;
    }

    public void setSuperRate(int ch, float v) {
        if (ch >= 0 && ch < 4)
            superRate[ch] = v;
    }

    public void setExpo(int ch, float v) {
        if (ch >= 0 && ch < 4)
            expo[ch] = v;
    }

    @Override
    public void step(float dt) {
        // Falling mode skips throttle, stick input and levelling altogether.
        if (falling) {
            fallingStep(dt);
            return;
        }

        staticStep(dt);

        boolean throttleCut = physicsState != null && physicsState.isThrottleCut();
        // Ground contact levels the drone unless the throttle is cut; otherwise only armed motors
        // let it rotate, so a disarmed airborne drone keeps its orientation.
        if (physicsState != null && physicsState.isGroundContact() && !throttleCut) {
            levelDrone(dt);
        } else if (motorsArmed) {
            rotateDrone(dt);
            // A rotation that leaves the camera point inside a solid block is followed by a level
            // step that pulls up toward world up.
            if (physicsState != null && isCameraInsideBlock()) {
                levelDrone(dt);
            }
        }
    }

    private boolean isCameraInsideBlock() {
        if (physicsState == null)
            return false;
        float camFwd = PhysicsConstants.CAMERA_FORWARD_OFFSET;
        float camUp = PhysicsConstants.CAMERA_UP_OFFSET;
        // The test point is the player position offset along the drone's up and look axes, so it
        // moves as the drone turns.
        double cx = physicsState.getPlayerX() + droneUp.x * camUp + droneLook.x * camFwd;
        double cy = physicsState.getPlayerY() + droneUp.y * camUp + droneLook.y * camFwd;
        double cz = physicsState.getPlayerZ() + droneUp.z * camUp + droneLook.z * camFwd;
        return physicsState.isPointInsideSolidBlock(cx, cy, cz);
    }

    private void levelDrone(float dt) {
        Vector3f worldUp = new Vector3f(0, 1, 0);
        float levelSpeed = 12f;
        // The blend fraction grows with dt and is capped at 1: dt 0.05 gives t 0.6, moving up 60%
        // of the way to world up this step.
        float t = Math.min(1f, levelSpeed * dt);

        droneUp.lerp(worldUp, t);
        droneUp.normalize();

        // Rebuild a perpendicular basis from the blended up while keeping the heading: left = up ×
        // look, then look = left × up.
        droneLeft = cross(droneUp, droneLook);
        // Up parallel to look makes the cross product vanish, so +Z then serves as the heading.
        if (droneLeft.lengthSquared() < 0.0001f) {
            droneLeft = cross(droneUp, new Vector3f(0, 0, 1));
        }
        droneLeft.normalize();
        droneLook = cross(droneLeft, droneUp);
        droneLook.normalize();
    }

    private void fallingStep(float dt) {
        // Angles come from the angular velocity set by setAngularVelocity; no stick input or
        // smoothing applies while falling.
        float yawDiff = angVelYaw * dt * RADS;
        float pitchDiff = angVelPitch * dt * RADS;
        float rollDiff = angVelRoll * dt * RADS;

        // Yaw about up, pitch about left, then roll about look, the same order as rotateDrone,
        // each using the axes left by the previous turn.
        Quaternionf yawRot = new Quaternionf().fromAxisAngleRad(new Vector3f(droneUp), -yawDiff);
        yawRot.transform(droneLook);
        yawRot.transform(droneLeft);

        Quaternionf pitchRot = new Quaternionf().fromAxisAngleRad(new Vector3f(droneLeft), pitchDiff);
        pitchRot.transform(droneLook);
        pitchRot.transform(droneUp);

        Quaternionf rollRot = new Quaternionf().fromAxisAngleRad(new Vector3f(droneLook), rollDiff);
        rollRot.transform(droneUp);
        rollRot.transform(droneLeft);

        droneLook.normalize();
        droneUp.normalize();
        droneLeft.normalize();
        // Rebuilding left from up × look keeps it perpendicular to both after rounding.
        droneLeft = cross(droneUp, droneLook);
        droneLeft.normalize();

        Vector3f gravity = PhysicsState.getGravity();
        // 0.5 * Cd * air density * drag area
        float dragFactor = 0.132055f * (dragCoefficient / DRONE_DRAG_CD);
        dragFactor *= fallingDragMultiplier;

        float voltage = batteryCells * CELL_VOLTAGE;
        // Thrust scales linearly with prop diameter, prop pitch, Kv and pack voltage against fixed
        // reference values; with the defaults every ratio is 1 (6 cells × 3.7 = 22.2) and each
        // motor gives 2.04.
        float baseThrustPerMotor = 2.04f * (propDiameter / 0.2286f) * (propPitch / 0.1143f) * (motorKv / 1300f) * (voltage / 22.2f);
        float maxTotalThrust = baseThrustPerMotor * 4;
        // maxThrust is already an acceleration and is computed once, because nothing inside the
        // loop changes it.
        float maxThrust = (maxTotalThrust / mass) * PhysicsConstants.GRAVITY * thrustMultiplier;

        float maxTimeStep = 7.8125f / 1000f;
        // The 10 extra iterations bound the loop even when float rounding leaves small remainders.
        int maxIterations = (int) (dt / maxTimeStep) + 10;

        float timeStep;
        int i = 0;
        float timeProcessed = 0f;
        // The 0.00001 threshold ends the loop once rounding leaves only a negligible remainder.
        while (i < maxIterations && dt - timeProcessed > 0.00001f) {
            float remainingTime = dt - timeProcessed;
            timeStep = Math.min(maxTimeStep, remainingTime);

            float speed = velocity.length();
            Vector3f velNorm = speed > 0.0001f ? new Vector3f(velocity).normalize() : new Vector3f(0, 0, 0);
            Vector3f ambientDragForce = new Vector3f(velNorm).mul(-speed * speed * dragFactor);

            Vector3f gravityForce = new Vector3f(gravity).mul(mass);
            Vector3f netForce = new Vector3f(gravityForce).add(ambientDragForce);

            float thrustAccel = fallingThrustFactor * maxThrust;
            Vector3f thrust = new Vector3f(droneUp).mul(thrustAccel);

            Vector3f acceleration = new Vector3f(netForce).div(mass);
            // Thrust is added after dividing by mass because it is already an acceleration.
            acceleration.add(thrust);

            Vector3f nextVelocity = new Vector3f(velocity)
                    .add(new Vector3f(acceleration).mul(timeStep));

            if (physicsState != null) {
                // The velocity returned by collideAndMove replaces the integrated one, so
                // collisions can shorten or redirect it.
                velocity = physicsState.collideAndMove(nextVelocity, timeStep);
            } else {
                velocity = nextVelocity;
            }

            float limit = 500f;
            // Speed is capped at 500 with its direction kept, and a NaN component resets velocity
            // to zero so that one bad substep cannot corrupt later ones.
            if (velocity.length() > limit) velocity.normalize().mul(limit);

            if (Float.isNaN(velocity.x) || Float.isNaN(velocity.y) || Float.isNaN(velocity.z)) {
                velocity.set(0, 0, 0);
            }

            timeProcessed += timeStep;
            i++;
        }
    }

    private void staticStep(float dt) {
        Vector3f gravity = PhysicsState.getGravity();
        // Disarmed means zero thrust: -1, the lowest stick position, outside 3D mode and centre
        // stick in 3D mode. Throttle cut means -1, and the substep loop removes its thrust.
        float throttle = motorsArmed ? ControllerReader.getThrottle() : (flightMode3d ? 0f : -1f);

        // Each substep also re-reads the cut flag and zeroes thrust while it is set.
        if (physicsState != null && physicsState.isThrottleCut()) {
            throttle = -1f;
        }

        // 0.5 * Cd * air density * drag area
        float dragFactor = 0.132055f * (dragCoefficient / DRONE_DRAG_CD);

        float throt;
        boolean isReverse = false;

        // In 3D mode the stick's sign picks the thrust direction: -0.5 gives half thrust along
        // -up, scaled by reverseThrustFactor.
        if (flightMode3d) {
            throt = clamp(throttle, -1f, 1f);
            isReverse = throt < 0;
            throt = Math.abs(throt);
        } else {
            // Normal mode maps the stick range -1..1 onto 0..1: -1 gives 0, 0 gives 0.5, 1 gives
            // full thrust.
            throt = clamp((throttle + 1f) * 0.5f, 0f, 1f);
        }

        // dt 0.05 gives six substeps of 7.8125 ms plus one of 3.125 ms, and maxIterations is 16.
        float maxTimeStep = 7.8125f / 1000f;
        int maxIterations = (int) (dt / maxTimeStep) + 10;

        float timeStep;
        int i = 0;
        float timeProcessed = 0f;
        while (i < maxIterations && dt - timeProcessed > 0.00001f) {
            float remainingTime = dt - timeProcessed;
            timeStep = Math.min(maxTimeStep, remainingTime);

            boolean throttleCutNow = physicsState != null && physicsState.isThrottleCut();
            float subThrot = throttleCutNow ? 0f : throt;
            boolean subReverse = throttleCutNow ? false : isReverse;

            float speed = velocity.length();
            Vector3f velNorm = speed > 0.0001f ? new Vector3f(velocity).normalize() : new Vector3f(0, 0, 0);
            // Drag grows with the square of speed and opposes motion: speed 10 with the default
            // coefficient gives a force of about 13.2 against the velocity.
            Vector3f ambientDragForce = new Vector3f(velNorm).mul(-speed * speed * dragFactor);

            Vector3f gravityForce = new Vector3f(gravity).mul(mass);
            Vector3f netForce = new Vector3f(gravityForce).add(ambientDragForce);

            float voltage = batteryCells * CELL_VOLTAGE;
            float baseThrustPerMotor = 2.04f * (propDiameter / 0.2286f) * (propPitch / 0.1143f) * (motorKv / 1300f) * (voltage / 22.2f);
            float maxTotalThrust = baseThrustPerMotor * 4;
            float currentThrust = maxTotalThrust * subThrot;
            // With defaults the total thrust at full throttle is 8.16; divided by mass 1.05 and
            // multiplied by GRAVITY this gives an acceleration of about 76.2.
            float thrustAccel = (currentThrust / mass) * PhysicsConstants.GRAVITY * thrustMultiplier;

            if (subReverse) thrustAccel *= reverseThrustFactor;

            Vector3f thrustDir = subReverse ? new Vector3f(droneUp).negate() : new Vector3f(droneUp);
            Vector3f thrust = new Vector3f(thrustDir).mul(thrustAccel);

            Vector3f acceleration = new Vector3f(netForce).div(mass);
            acceleration.add(thrust);

            Vector3f nextVelocity = new Vector3f(velocity)
                    .add(new Vector3f(acceleration).mul(timeStep));

            if (physicsState != null) {
                velocity = physicsState.collideAndMove(nextVelocity, timeStep);
            } else {
                velocity = nextVelocity;
            }

            float limit = 500f;
            if (velocity.length() > limit) velocity.normalize().mul(limit);

            if (Float.isNaN(velocity.x) || Float.isNaN(velocity.y) || Float.isNaN(velocity.z)) {
                velocity.set(0, 0, 0);
            }

            timeProcessed += timeStep;
            i++;
        }
    }

    private void rotateDrone(float elapsed) {
        float yawInput, pitchInput, rollInput;

        boolean throttleCut = physicsState != null && physicsState.isThrottleCut();
        // Throttle cut or disarming zeroes all stick input, but any pending kicks still apply
        // below.
        boolean ignoreSticks = throttleCut || !motorsArmed;

        if (ControllerReader.getInstance().isPhysicalControllerConnected()) {
            yawInput = ignoreSticks ? 0 : ControllerReader.getYaw();
            pitchInput = ignoreSticks ? 0 : ControllerReader.getPitch();
            rollInput = ignoreSticks ? 0 : ControllerReader.getRoll();
        } else if (physicsState != null && !ignoreSticks) {
            float yawDelta = physicsState.getMouseDeltaYaw();
            float pitchDelta = physicsState.getMouseDeltaPitch();
            physicsState.clearMouseDelta();

            // A mouse delta of 15 becomes 1.005 before Mth.m_14036_ is called with bounds -1 and
            // 1.
            float ms = 0.067f;

            pitchInput = Mth.m_14036_(pitchDelta * ms, -1f, 1f);
            rollInput = Mth.m_14036_(yawDelta * ms, -1f, 1f);
            yawInput = ControllerReader.getYaw();
        } else {
            yawInput = 0;
            pitchInput = 0;
            rollInput = 0;
        }

        float yawRate = Transforms.bfRate(yawInput, rcRate[1], superRate[1], expo[1]);
        float pitchRate = Transforms.bfRate(pitchInput, rcRate[2], superRate[2], expo[2]);
        float rollRate = Transforms.bfRate(rollInput, rcRate[3], superRate[3], expo[3]);

        // First-order lag: alpha = elapsed / (elapsed + 0.04), so elapsed 0.05 moves each smoothed
        // rate about 56% of the way to its target.
        float alpha = elapsed / (elapsed + ANGULAR_INERTIA_TAU);
        smoothYawRate += alpha * (yawRate - smoothYawRate);
        smoothPitchRate += alpha * (pitchRate - smoothPitchRate);
        smoothRollRate += alpha * (rollRate - smoothRollRate);

        // Heavier drones turn more slowly: mass 1.05 gives factor 1, and mass 4.2 gives 0.5.
        float massFactor = (float) Math.sqrt(1.05f / mass);

        float yawDiff = smoothYawRate * massFactor * elapsed * RADS;
        float pitchDiff = smoothPitchRate * massFactor * elapsed * RADS;
        float rollDiff = smoothRollRate * massFactor * elapsed * RADS;

        // Kicks stop being applied once all three are within 0.01, and those small remainders stay
        // in the fields.
        if (Math.abs(kickYaw) > 0.01f || Math.abs(kickPitch) > 0.01f || Math.abs(kickRoll) > 0.01f) {
            yawDiff += kickYaw * elapsed * RADS;
            pitchDiff += kickPitch * elapsed * RADS;
            rollDiff += kickRoll * elapsed * RADS;

            float decay = throttleCut ? 0.96f : KICK_DECAY;
            kickYaw *= decay;
            kickPitch *= decay;
            kickRoll *= decay;
        }

        Quaternionf yawRot = new Quaternionf().fromAxisAngleRad(new Vector3f(droneUp), -yawDiff);
        yawRot.transform(droneLook);
        yawRot.transform(droneLeft);

        // The pre-pitch axes are saved so the camera check below can restore them.
        Vector3f prePitchLook = new Vector3f(droneLook);
        Vector3f prePitchUp = new Vector3f(droneUp);

        Quaternionf pitchRot = new Quaternionf().fromAxisAngleRad(new Vector3f(droneLeft), pitchDiff);
        pitchRot.transform(droneLook);
        pitchRot.transform(droneUp);

        // Undo the pitch if it would push the camera into a solid block
        if (physicsState != null && isCameraInsideBlock()) {
            droneLook.set(prePitchLook);
            droneUp.set(prePitchUp);
        }

        // Roll turns about look as it stands after any undone pitch.
        Quaternionf rollRot = new Quaternionf().fromAxisAngleRad(new Vector3f(droneLook), rollDiff);
        rollRot.transform(droneUp);
        rollRot.transform(droneLeft);

        droneLook.normalize();
        droneUp.normalize();
        droneLeft.normalize();
        droneLeft = cross(droneUp, droneLook);
        droneLeft.normalize();
    }

    /**
     * Right-handed cross product returned as a new vector; neither input is changed.
     */
    private static Vector3f cross(Vector3f a, Vector3f b) {
        float x = a.y * b.z - a.z * b.y;
        float y = a.z * b.x - a.x * b.z;
        float z = a.x * b.y - a.y * b.x;
        return new Vector3f(x, y, z);
    }

    /**
     * Getters return the live vectors, so changing a returned vector changes the simulation;
     * setters store copies.
     */
    @Override public Vector3f getVelocity() { return velocity; }
    @Override public void setVelocity(Vector3f velocity) { this.velocity = new Vector3f(velocity); }
    @Override public Vector3f getDroneLook() { return droneLook; }
    @Override public void setDroneLook(Vector3f l) { droneLook = new Vector3f(l); }
    @Override public Vector3f getDroneUp() { return droneUp; }
    @Override public void setDroneUp(Vector3f u) { droneUp = new Vector3f(u); }
    @Override public Vector3f getDroneLeft() { return droneLeft; }
    @Override public void setDroneLeft(Vector3f l) { droneLeft = new Vector3f(l); }

    @Override
    public void reset() {
        // Clears only velocity and orientation; smoothed rates, kicks, falling state and tuning
        // keep their values.
        velocity = new Vector3f(0, 0, 0);
        droneLook = new Vector3f(0, 0, 1);
        droneUp = new Vector3f(0, 1, 0);
        droneLeft = new Vector3f(1, 0, 0);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public void setMass(float mass) { this.mass = mass; }
    public void setMotorKv(float motorKv) { this.motorKv = motorKv; }
    public void setDragCoefficient(float dragCoefficient) { this.dragCoefficient = dragCoefficient; }
    public void setBatteryCells(int batteryCells) { this.batteryCells = batteryCells; }
    public void setFlightMode3d(boolean mode) { this.flightMode3d = mode; }
    public void setThrustMultiplier(float mult) { this.thrustMultiplier = mult; }
    public void setPropDiameter(float propDiameter) { this.propDiameter = propDiameter; }
    public void setPropPitch(float propPitch) { this.propPitch = propPitch; }
    /**
     * The armed flag also sets the disarmed throttle in staticStep and decides whether rotateDrone
     * runs.
     */
    public void setMotorsArmed(boolean armed) { this.motorsArmed = armed; }
    public boolean isMotorsArmed() { return motorsArmed; }

    @Override public void setFalling(boolean falling) { this.falling = falling; }
    @Override public boolean isFalling() { return falling; }
    /**
     * Read only by fallingStep: thrustFactor multiplies full thrust, so 0 leaves only gravity and
     * drag.
     */
    @Override public void setFallingParams(float thrustFactor, float dragMultiplier) {
        this.fallingThrustFactor = thrustFactor;
        this.fallingDragMultiplier = dragMultiplier;
    }
    /**
     * Added straight to velocity without dividing by mass, so the impulse acts as a velocity
     * change.
     */
    @Override public void applyImpulse(Vector3f impulse) { velocity.add(impulse); }
    /**
     * Kicks accumulate, so repeated calls add together before decay.
     */
    public void applyRotationalKick(float yaw, float pitch, float roll) {
        kickYaw += yaw;
        kickPitch += pitch;
        kickRoll += roll;
    }
    @Override public void setAngularVelocity(float yawRate, float pitchRate, float rollRate) {
        angVelYaw = yawRate;
        angVelPitch = pitchRate;
        angVelRoll = rollRate;
    }
}
