// Stand-in for Minecraft 1.20.1's Options (SRG names): the options 002 reads, saved as key:value lines in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import org.lwjgl.glfw.GLFW;

/**
 * Holds the key bindings and three options in memory. Unlike Minecraft, whose constructor loads
 * options.txt, this one never reads the file, and m_92169_ writes only these entries.
 */
public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.inventory");
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Q, "key.categories.inventory");
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public final KeyMapping[] f_92056_ = new KeyMapping[9];
    public KeyMapping[] f_92059_;
    private final File f_92110_;
    private final OptionInstance<Double> f_92053_ = new OptionInstance<>("mouseSensitivity", 0.5);
    private final OptionInstance<Integer> f_92106_ = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Integer> f_193763_ = new OptionInstance<>("simulationDistance", 12);
    private CameraType f_92111_ = CameraType.FIRST_PERSON;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.f_92110_ = new File(gameDirectory, "options.txt");
        for (int i = 0; i < 9; i++) f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        this.f_92059_ = Stream.concat(Stream.of(f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92093_, f_92094_, f_92097_), Arrays.stream(f_92056_))
                .toArray(KeyMapping[]::new);
    }

    public OptionInstance<Double> m_231964_() { return f_92053_; }
    public OptionInstance<Integer> m_231984_() { return f_92106_; }
    public OptionInstance<Integer> m_232001_() { return f_193763_; }
    /**
     * Always returns the render distance option here, whereas Minecraft caps it by the server's
     * view distance when one is set.
     */
    public int m_193772_() { return f_92106_.m_231551_(); }
    public CameraType m_92176_() { return f_92111_; }
    public void m_92157_(CameraType type) { this.f_92111_ = type; }

    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        for (OptionInstance<?> option : List.of(f_92053_, f_92106_, f_193763_)) lines.add(option.toString());
        for (KeyMapping key : f_92059_) lines.add("key_" + key.m_90860_() + ":" + key.getKey().m_84874_());
        try {
            Files.createDirectories(f_92110_.toPath().getParent());
            Files.write(f_92110_.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}
