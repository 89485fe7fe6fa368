// Stand-in for Forge's FMLPaths: the game folder comes from the system property meltanor.gameDir (default ./run).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** The folder, created if missing; read from the property on each call so a run can pick its own. */
    public Path get() {
        Path path = Path.of(System.getProperty("meltanor.gameDir", "run")).toAbsolutePath().normalize().resolve(relative);
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
