// Stand-in for Minecraft 1.20.1's ServerEntity (SRG names); only the type (a mixin target of 002; the stand-in sends no entity updates).
package net.minecraft.server.level;

public class ServerEntity {
}
