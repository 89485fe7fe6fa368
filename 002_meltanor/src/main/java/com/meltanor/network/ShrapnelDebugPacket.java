/*
 * Sends the results of shrapnel raycasts to the client so they can be drawn for debugging. encode
 * writes the explosion center, then the ray count, then each ray's end point and hit flag. decode
 * reads the same sequence back into two parallel lists. The handler passes them to
 * ShrapnelDebugRenderer on the client's main thread.
 */
package com.meltanor.network;

import com.meltanor.render.ShrapnelDebugRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Пакет для передачи данных отладки рейкастов шрапнели на клиент
 */
public class ShrapnelDebugPacket {
    
    private final Vec3 center;
    /**
     * Parallel to rayHits: the flag at index i describes the ray that ends at index i here.
     */
    private final List<Vec3> rayEnds;
    /**
     * encode loops by the size of rayEnds, so this list must be at least that long, or get throws
     * IndexOutOfBoundsException.
     */
    private final List<Boolean> rayHits;
    
    public ShrapnelDebugPacket(Vec3 center, List<Vec3> rayEnds, List<Boolean> rayHits) {
        this.center = center;
        this.rayEnds = rayEnds;
        this.rayHits = rayHits;
    }
    
    public static void encode(ShrapnelDebugPacket msg, FriendlyByteBuf buf) {
        // Центр взрыва
        buf.writeDouble(msg.center.f_82479_);
        buf.writeDouble(msg.center.f_82480_);
        buf.writeDouble(msg.center.f_82481_);
        
        // Количество лучей
        buf.m_130130_(msg.rayEnds.size());
        
        // Данные каждого луча
        for (int i = 0; i < msg.rayEnds.size(); i++) {
            // Each ray costs 25 bytes: three 8-byte doubles plus a 1-byte boolean. Ten rays
            // therefore add 250 bytes after the center and the count.
            Vec3 end = msg.rayEnds.get(i);
            buf.writeDouble(end.f_82479_);
            buf.writeDouble(end.f_82480_);
            buf.writeDouble(end.f_82481_);
            buf.writeBoolean(msg.rayHits.get(i));
        }
    }
    
    public static ShrapnelDebugPacket decode(FriendlyByteBuf buf) {
        Vec3 center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        
        // The count sizes both lists in advance. Each loop pass below reads exactly the 25 bytes
        // that one encode pass wrote.
        int count = buf.m_130242_();
        List<Vec3> ends = new ArrayList<>(count);
        List<Boolean> hits = new ArrayList<>(count);
        
        for (int i = 0; i < count; i++) {
            ends.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
            hits.add(buf.readBoolean());
        }
        
        return new ShrapnelDebugPacket(center, ends, hits);
    }
    
    public static void handle(ShrapnelDebugPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Runs inside enqueueWork, so the renderer's state is touched on the main thread and
            // not the network thread.
            ShrapnelDebugRenderer.onShrapnelReceived(msg.center, msg.rayEnds, msg.rayHits);
        });
        ctx.get().setPacketHandled(true);
    }
}
