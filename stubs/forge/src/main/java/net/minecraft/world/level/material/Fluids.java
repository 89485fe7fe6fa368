// Stand-in for Minecraft 1.20.1's Fluids (SRG names); the fluids 002 names.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76192_ = new Fluid() {}; // flowing water
    public static final Fluid f_76193_ = new Fluid() {}; // water
    public static final Fluid f_76194_ = new Fluid() {}; // flowing lava
    public static final Fluid f_76195_ = new Fluid() {}; // lava
}
