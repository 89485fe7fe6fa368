// Stand-in for Minecraft 1.20.1's BlockBehaviour (SRG names); a block's settings.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final boolean hasCollision, isAir;

    protected BlockBehaviour(Properties properties) { this.hasCollision = properties.hasCollision; this.isAir = properties.isAir; }

    public static class Properties {
        private boolean hasCollision = true, isAir;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_60910_() { hasCollision = false; return this; }
        /**
         * Unlike the game's air(), this also clears collision.
         */
        public Properties m_60996_() { isAir = true; hasCollision = false; return this; }
    }
}
