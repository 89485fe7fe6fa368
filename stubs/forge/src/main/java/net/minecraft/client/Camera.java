// Stand-in for Minecraft 1.20.1's Camera (SRG names): eye position and rotation of the viewed entity.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity f_90551_;
    private Vec3 f_90552_ = Vec3.f_82478_;
    private final Vector3f f_90554_ = new Vector3f(0f, 0f, 1f), f_90555_ = new Vector3f(0f, 1f, 0f), f_90556_ = new Vector3f(1f, 0f, 0f);
    private final Quaternionf f_90557_ = new Quaternionf();
    private float f_90558_, f_90559_;
    private boolean f_90560_;

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.f_90551_ = entity;
        this.f_90560_ = detached;
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        // Eye height is read straight from the entity, whereas Minecraft interpolates between the
        // previous and current eye height by the partial tick.
        m_90584_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        if (detached) {
            if (mirrored) m_90572_(f_90559_ + 180f, -f_90558_);
            // Moves back a fixed 4 blocks and never reads the level argument, whereas Minecraft
            // shortens this distance when blocks are in the way.
            Vec3 back = new Vec3(f_90554_.x(), f_90554_.y(), f_90554_.z()).m_82490_(-4.0);
            m_90584_(f_90552_.f_82479_ + back.f_82479_, f_90552_.f_82480_ + back.f_82480_, f_90552_.f_82481_ + back.f_82481_);
        }
    }

    protected void m_90572_(float yRot, float xRot) {
        this.f_90558_ = xRot;
        this.f_90559_ = yRot;
        this.f_90557_.rotationYXZ(-yRot * ((float) Math.PI / 180f), xRot * ((float) Math.PI / 180f), 0f);
        this.f_90554_.set(0f, 0f, 1f).rotate(f_90557_);
        this.f_90555_.set(0f, 1f, 0f).rotate(f_90557_);
        this.f_90556_.set(1f, 0f, 0f).rotate(f_90557_);
    }

    /** Forge's hook: angles as the ComputeCameraAngles listeners left them. */
    public void setAnglesInternal(float yaw, float pitch) { m_90572_(yaw, pitch); }

    protected void m_90584_(double x, double y, double z) { this.f_90552_ = new Vec3(x, y, z); }

    public Vec3 m_90583_() { return f_90552_; }
    public Vector3f m_253058_() { return f_90554_; }
    public Vector3f m_253028_() { return f_90555_; }
    public Vector3f m_252775_() { return f_90556_; }
    public Quaternionf m_253121_() { return f_90557_; }
    public float m_90589_() { return f_90558_; }
    public float m_90590_() { return f_90559_; }
    public Entity m_90592_() { return f_90551_; }
    public boolean m_90594_() { return f_90560_; }
}
