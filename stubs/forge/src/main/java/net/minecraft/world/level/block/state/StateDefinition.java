// Stand-in for Minecraft 1.20.1's StateDefinition (SRG names); every state of a block.
package net.minecraft.world.level.block.state;

import java.util.List;

public class StateDefinition<O, S> {
    private final List<S> states;

    public StateDefinition(List<S> states) { this.states = List.copyOf(states); }
    public List<S> m_61056_() { return states; }
}
