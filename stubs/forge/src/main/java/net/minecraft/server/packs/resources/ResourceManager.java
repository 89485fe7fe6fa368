// Stand-in for Minecraft 1.20.1's ResourceManager: CLASSPATH serves assets/<namespace>/<path> from the class path, as the
// mod's jar and the host's assets would.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

public interface ResourceManager extends ResourceProvider {
    ResourceManager CLASSPATH = location -> {
        URL url = Thread.currentThread().getContextClassLoader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };
}
