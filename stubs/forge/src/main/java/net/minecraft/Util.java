// Stand-in for Minecraft 1.20.1's Util (SRG names); opening a link only records it.
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class Util {
    public static OS m_137581_() { return OS.UNKNOWN; }

    public enum OS {
        UNKNOWN;

        /** The links a run has asked the desktop to open. */
        public static final List<URI> opened = new ArrayList<>();

        public void m_137648_(URI uri) { opened.add(uri); }
    }
}
