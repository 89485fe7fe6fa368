// Stand-in for Minecraft 1.20.1's Language (SRG names); en_us strings of every assets/<ns>/lang/en_us.json on the classpath plus the host's few keys.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>(Map.of(
            "gui.done", "Done", "gui.back", "Back", "gui.cancel", "Cancel", "gui.yes", "Yes", "gui.no", "No",
            "gui.proceed", "Proceed", "gui.continue", "Continue", "options.on", "ON", "options.off", "OFF", "controls.title", "Controls"));

    public static synchronized Language m_128107_() {
        if (instance == null) { instance = new Language(); instance.load(); }
        return instance;
    }
    public String m_6834_(String key) { return strings.getOrDefault(key, key); }

    private void load() {
        ClassLoader cl = Language.class.getClassLoader();
        try {
            for (Enumeration<URL> roots = cl.getResources("assets"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                    for (File ns : namespaces == null ? new File[0] : namespaces) read(cl, "assets/" + ns.getName() + "/lang/en_us.json");
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = jar.getJarFile()) {
                        for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.matches("assets/[^/]+/lang/en_us\\.json")) read(cl, name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable file aborts the whole load here, where Minecraft logs a failed
            // language file and goes on.
            throw new IllegalStateException("Cannot read language files", e);
        }
    }
    private void read(ClassLoader cl, String path) throws Exception {
        URL url = cl.getResource(path);
        if (url == null) return;
        try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
            if (m != null) strings.putAll(m);
        }
    }
}
