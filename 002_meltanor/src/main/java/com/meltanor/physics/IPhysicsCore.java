/*
 * Contract for a stepped flight simulation: step advances it, and callers read or replace velocity
 * and the look, up and left axes. It also has reset, a falling mode with its own thrust, drag and
 * angular velocity, and impulses.
 */
package com.meltanor.physics;

import org.joml.Vector3f;

public interface IPhysicsCore {
    void step(float dt);
    org.joml.Vector3f getVelocity();
    void setVelocity(org.joml.Vector3f velocity);
    org.joml.Vector3f getDroneLook();
    void setDroneLook(org.joml.Vector3f look);
    org.joml.Vector3f getDroneUp();
    void setDroneUp(org.joml.Vector3f up);
    org.joml.Vector3f getDroneLeft();
    void setDroneLeft(org.joml.Vector3f left);
    void reset();

    void setFalling(boolean falling);
    boolean isFalling();
    void setFallingParams(float thrustFactor, float dragMultiplier);
    void applyImpulse(org.joml.Vector3f impulse);
    void setAngularVelocity(float yawRate, float pitchRate, float rollRate);
}
