// Stand-in for geckolib 4's RawAnimation: a sequence of named animation stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * Only two loop types exist here; geckolib's LoopType also has DEFAULT and HOLD_ON_LAST_FRAME.
     */
    public enum LoopType { PLAY_ONCE, LOOP }

    public record Stage(String animationName, LoopType loopType) {}

    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String animationName) {
        animationList.add(new Stage(animationName, LoopType.LOOP));
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof RawAnimation r && r.animationList.equals(animationList); }

    @Override
    public int hashCode() { return animationList.hashCode(); }
}
