// Stand-in for Embeddium's NativeBuffer (only the type, a mixin target of 002 that applies only with Embeddium present).
package me.jellysquid.mods.sodium.client.util;

public class NativeBuffer {}
