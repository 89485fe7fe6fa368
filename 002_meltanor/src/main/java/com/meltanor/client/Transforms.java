/*
 * Converts stick input into a rotation rate, and converts an orientation given as forward and up
 * vectors into yaw, pitch and roll in degrees. The angle method peels off one angle at a time. It
 * measures yaw from forward flattened onto the XZ plane, then undoes that yaw with a quaternion to
 * measure pitch. Finally it rebuilds a roll-free up vector and compares it with the real one to
 * get roll. The helpers pass float arrays as quaternions (x, y, z, w) or axis-angles (angle, x, y,
 * z) and keep no state.
 */
package com.meltanor.client;

import org.joml.Vector3f;

public class Transforms {
    // BFRate: calculate angle rate from stick input (in deg/s)
    public static float bfRate(float rcCommand, float rcRate, float superRate, float expo) {
        // The magnitude is taken before expo reshapes rcCommand, so the super-rate factor below
        // uses the raw deflection, not the expo-adjusted one.
        float absRcCommand = Math.abs(rcCommand);
    
        // Boost RC rate steeply above 2.0
        if (rcRate > 2.0f) {
            // Example: rcRate 2.5 becomes 2.5 + 14.54 * 0.5 = 9.77; at or below 2.0 it is used
            // unchanged.
            rcRate = rcRate + (14.54f * (rcRate - 2.0f));
        }
    
        // Apply expo to RC command for more sensitivity in center
        if (expo != 0.0f) {
            // The cube uses the absolute value, so the sign of rcCommand survives. Example:
            // rcCommand 0.5 with expo 0.5 gives 0.5*0.125*0.5 + 0.5*0.5 = 0.28125.
            rcCommand = rcCommand * (float)Math.pow(absRcCommand, 3) * expo + rcCommand * (1.0f - expo);
        }
    
        // Base angular velocity in deg/s
        float angleRate = 200.0f * rcRate * rcCommand;
    
        // Super rate: increases response at high stick deflection
        if (superRate != 0.0f) {
            // The 0.01 floor caps the multiplier at 100 once absRcCommand * superRate reaches
            // 0.99. Example: rcRate 1, rcCommand 0.5, superRate 0.7, no expo gives a base of 100
            // and a factor of 1/0.65, about 153.8 deg/s.
            float rcSuperFactor = 1.0f / Transforms.clamp((1.0f - absRcCommand * superRate), 0.01f, 1.0f);
            angleRate *= rcSuperFactor;
        }
    
        return angleRate;
    }    

    // Calculates world-space (yaw, pitch, roll) from rotated axes and up direction
    public static float[] getWorldEulerAngles(Vector3f forward, Vector3f up) {
        float worldYaw = 0f, worldPitch = 0f, worldRoll = 0f;

        float gimbalEps = 0.0001f;
        // The negated comparisons also send NaN components into this branch. If x and z are tiny
        // and y is exactly zero, all three angles stay 0.
        if (!(Math.abs(forward.x) > gimbalEps) && !(Math.abs(forward.z) > gimbalEps)) {
            // Looking up or down
            if (forward.y > 0) {
                worldYaw = 0;
                worldPitch = -90;
                // Roll: from the up vector projected onto the XZ plane
                Vector3f upProj = new Vector3f(up.x, 0, up.z);
                // Roll is measured only when up has a usable horizontal part; otherwise it stays
                // 0.
                if (upProj.lengthSquared() > 0.001f) {
                    upProj.normalize();
                    float[] axisAngle = lookAtToAxisAngle(upProj, new Vector3f(0,1,0));
                    // Angle times the axis y component gives a signed rotation about world Y.
                    worldRoll = axisAngle[0] * axisAngle[2] * RADS_TO_DEGS;
                }
            } else if (forward.y < 0) {
                worldYaw = 0;
                // Mirror of the upward case, with pitch +90; roll is found the same way.
                worldPitch = 90;
                Vector3f upProj = new Vector3f(up.x, 0, up.z);
                if (upProj.lengthSquared() > 0.001f) {
                    upProj.normalize();
                    float[] axisAngle = lookAtToAxisAngle(upProj, new Vector3f(0,1,0));
                    worldRoll = axisAngle[0] * axisAngle[2] * RADS_TO_DEGS;
                }
            }
        } else {
            // Yaw: angle between projected forward onto XZ plane and global +Z
            Vector3f forwardProj = new Vector3f(forward.x, 0, forward.z);
            if (forwardProj.lengthSquared() > 0.0001f) forwardProj.normalize();
            float[] yawAxisAngle = lookAtToAxisAngle(forwardProj, new Vector3f(0,1,0));
            // Example: forward (1,0,0) gives an angle of pi/2 about axis (0,1,0), so worldYaw is
            // 90 and the returned yaw is -90.
            worldYaw = yawAxisAngle[0] * yawAxisAngle[2] * RADS_TO_DEGS;

            // Pitch: remove yaw from forward, then compute
            float[] antiYawQ = axisAngleToQuat(-worldYaw * DEGS_TO_RADS, 0,1,0);
            // Rotating by -yaw about Y swings forward into the YZ plane, so only pitch remains.
            // For example, (1,0,0) with yaw 90 becomes (0,0,1).
            Vector3f rotatedForward = quatMult(antiYawQ, forward);
            float[] pitchAxisAngle = lookAtToAxisAngle(rotatedForward, new Vector3f(0,1,0));
            // Example: forward (0, 0.5, 0.866) gives 30 degrees about axis (-1,0,0), so pitch is
            // -30. Looking up is therefore negative, matching the -90 of the vertical branch.
            worldPitch = pitchAxisAngle[0] * pitchAxisAngle[1] * RADS_TO_DEGS;

            // Roll: remove pitch and yaw, then compute
            float[] rollessQ = fromAngles(worldPitch * DEGS_TO_RADS, worldYaw * DEGS_TO_RADS, 0f);
            Vector3f rollessUp = quatMult(rollessQ, new Vector3f(0,1,0));
            Vector3f crossUps = cross(rollessUp, up);
            if (crossUps.lengthSquared() > 0.0001f) crossUps.normalize();
            float lookAngle = angleBetween(crossUps, forward) * RADS_TO_DEGS;
            // angleBetween only spans 0 to 180, so the sign comes from whether the axis rollessUp
            // x up points along forward or against it.
            float flip = Math.abs(lookAngle) > 90 ? -1 : 1;
            worldRoll = angleBetween(rollessUp, up) * RADS_TO_DEGS * flip;
        }

        // Return yaw (negated), pitch, roll
        return new float[] { -worldYaw, worldPitch, worldRoll };
    }

    // Helper: returns axis-angle (angle, x, y, z) for a look-at
    private static float[] lookAtToAxisAngle(Vector3f direction, Vector3f up) {
        // Basis vectors
        Vector3f zAxis = new Vector3f(direction).normalize();
        // When direction is parallel to up the cross product vanishes, so world X serves as the
        // side axis.
        Vector3f xAxis = cross(up, zAxis);
        if (xAxis.lengthSquared() < 0.0001f) {
            xAxis = new Vector3f(1,0,0);
        } else {
            xAxis.normalize();
        }
        Vector3f yAxis = cross(zAxis, xAxis);

        // The three axes are the columns of a rotation matrix. Branching on the trace and on the
        // largest diagonal keeps s away from zero during the matrix-to-quaternion step.
        float trace = xAxis.x + yAxis.y + zAxis.z;
        float x, y, z, angle;
        // Example: direction (1,0,0) with up (0,1,0) gives axes x (0,0,-1), y (0,1,0), z (1,0,0)
        // and trace 1. Then s is about 2.83, w about 0.707, the angle pi/2 and the axis (0,1,0).
        if (trace > 0) {
            float s = (float)Math.sqrt(trace + 1.0f) * 2.0f;
            float w = 0.25f * s;
            x = (yAxis.z - zAxis.y) / s;
            y = (zAxis.x - xAxis.z) / s;
            z = (xAxis.y - yAxis.x) / s;
            angle = 2.0f * (float)Math.acos(clamp(w, -1.0f, 1.0f));
        } else if ((xAxis.x > yAxis.y) && (xAxis.x > zAxis.z)) {
            float s = (float)Math.sqrt(1.0f + xAxis.x - yAxis.y - zAxis.z) * 2.0f;
            x = 0.25f * s;
            y = (yAxis.x + xAxis.y) / s;
            z = (zAxis.x + xAxis.z) / s;
            float w = (yAxis.z - zAxis.y) / s;
            angle = 2.0f * (float)Math.acos(clamp(w, -1.0f, 1.0f));
        } else if (yAxis.y > zAxis.z) {
            float s = (float)Math.sqrt(1.0f + yAxis.y - xAxis.x - zAxis.z) * 2.0f;
            x = (yAxis.x + xAxis.y) / s;
            y = 0.25f * s;
            z = (zAxis.y + yAxis.z) / s;
            float w = (zAxis.x - xAxis.z) / s;
            angle = 2.0f * (float)Math.acos(clamp(w, -1.0f, 1.0f));
        } else {
            float s = (float)Math.sqrt(1.0f + zAxis.z - xAxis.x - yAxis.y) * 2.0f;
            x = (zAxis.x + xAxis.z) / s;
            y = (zAxis.y + yAxis.z) / s;
            z = 0.25f * s;
            float w = (xAxis.y - yAxis.x) / s;
            angle = 2.0f * (float)Math.acos(clamp(w, -1.0f, 1.0f));
        }
        // Normalize axis
        float len = (float)Math.sqrt(x*x + y*y + z*z);
        // For a near-identity rotation the axis is left near zero rather than divided by a tiny
        // length, so angle times an axis component comes out about 0.
        if (len > 0.0001f) { x /= len; y /= len; z /= len; }
        return new float[] { angle, x, y, z };
    }

    // Helper: axis-angle to quaternion (x, y, z, w)
    private static float[] axisAngleToQuat(float angle, float ax, float ay, float az) {
        float half = angle * 0.5f;
        float s = (float)Math.sin(half);
        return new float[] { ax * s, ay * s, az * s, (float)Math.cos(half) };
    }

    // Helper: Euler angles (pitch, yaw, roll in radians) to quaternion (x, y, z, w)
    private static float[] fromAngles(float pitch, float yaw, float roll) {
        float p = pitch * 0.5f;
        float y = yaw * 0.5f;
        float r = roll * 0.5f;

        float sp = (float)Math.sin(p), cp = (float)Math.cos(p);
        float sy = (float)Math.sin(y), cy = (float)Math.cos(y);
        float sr = (float)Math.sin(r), cr = (float)Math.cos(r);

        // With roll 0, as getWorldEulerAngles passes it, this equals a yaw quaternion about Y
        // multiplied by a pitch quaternion about X.
        float w = cr * cp * cy + sr * sp * sy;
        float x = cr * sp * cy + sr * cp * sy;
        float y2 = cr * cp * sy - sr * sp * cy;
        float z = sr * cp * cy - cr * sp * sy;
        return new float[] { x, y2, z, w };
    }

    // Helper: quaternion multiply vector
    private static Vector3f quatMult(float[] q, Vector3f v) {
        float qx = q[0], qy = q[1], qz = q[2], qw = q[3];
        // Expanded q * v * conjugate(q). It is a pure rotation only for unit q; a longer q also
        // scales the result by its squared length.
        float x = qw*qw*v.x + 2*qy*qw*v.z - 2*qz*qw*v.y + qx*qx*v.x + 2*qy*qx*v.y + 2*qz*qx*v.z - qz*qz*v.x - qy*qy*v.x;
        float y = 2*qx*qy*v.x + qy*qy*v.y + 2*qz*qy*v.z + 2*qw*qz*v.x - qz*qz*v.y + qw*qw*v.y - 2*qx*qw*v.z - qx*qx*v.y;
        float z = 2*qx*qz*v.x + 2*qy*qz*v.y + qz*qz*v.z - 2*qw*qy*v.x - qy*qy*v.z + 2*qw*qx*v.y - qx*qx*v.z + qw*qw*v.z;
        return new Vector3f(x,y,z);
    }

    // Helper: cross product
    private static Vector3f cross(Vector3f a, Vector3f b) {
        return new Vector3f(
            a.y * b.z - a.z * b.y,
            a.z * b.x - a.x * b.z,
            a.x * b.y - a.y * b.x
        );
    }

    // Helper: angle between vectors
    private static float angleBetween(Vector3f a, Vector3f b) {
        float dot = a.x*b.x + a.y*b.y + a.z*b.z;
        // The clamp keeps rounding just past plus or minus 1 out of acos. The result is the true
        // angle only for unit-length inputs.
        dot = clamp(dot, -1.0f, 1.0f);
        return (float)Math.acos(dot);
    }

    // Helper: clamp function
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Approximations of pi/180 and 180/pi.
     */
    private static final float DEGS_TO_RADS = 0.017453292f;
    private static final float RADS_TO_DEGS = 57.29578f;
}
