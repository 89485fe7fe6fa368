// Stand-in for Minecraft 1.20.1's HumanoidArm (SRG names); the constants used.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
