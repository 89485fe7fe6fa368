// The Forge loader's part of the stand-in host: finds the mod file (the classpath root holding META-INF/mods.toml),
// reads its @Mod and @Mod.EventBusSubscriber classes with ASM as Forge's scanner does, constructs the mod inside its
// loading context and registers the subscribers by modid, bus and dist.
package stubhost;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** An @Mod.EventBusSubscriber class as scanned: a null modid means the attribute was left out. */
    private record Subscriber(String className, String modId, Mod.EventBusSubscriber.Bus bus, Set<Dist> dists) {}

    /** A loaded mod: its id, its instance and the subscriber classes registered for it. */
    record LoadedMod(String modId, Object instance, FMLJavaModLoadingContext context, List<String> subscribers) {}

    private ModLoader() {}

    /** Loads every mod file on the classpath; the mods the stand-in itself provides count as loaded. */
    static List<LoadedMod> loadMods() throws Exception {
        // These three ids count as present with no mod file and no constructed instance, unlike
        // Forge, which lists only the mods it has found and loaded.
        List.of("minecraft", "forge", "geckolib").forEach(ModList.get()::add);
        List<LoadedMod> loaded = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : java.util.Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path toml = path(url.toURI());
            String fileModId = firstModId(Files.readString(toml));
            Path root = toml.getParent().getParent();
            List<String> modClasses = new ArrayList<>();
            List<Subscriber> subscribers = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) scan(file, modClasses, subscribers);
            }
            for (String modClass : modClasses) loaded.add(construct(Class.forName(modClass, true, loader), fileModId, subscribers, loader));
        }
        return loaded;
    }

    private static LoadedMod construct(Class<?> modClass, String fileModId, List<Subscriber> subscribers, ClassLoader loader) throws Exception {
        String modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().add(modId);
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.activate(modId);
        try {
            Object instance = modClass.getDeclaredConstructor().newInstance();
            List<String> registered = new ArrayList<>();
            for (Subscriber s : subscribers) {
                String target = s.modId() == null ? fileModId : s.modId();
                if (!target.equals(modId) || !s.dists().contains(FMLEnvironment.dist)) continue;
                s.bus().bus().get().register(Class.forName(s.className(), true, loader));
                registered.add(s.className());
            }
            return new LoadedMod(modId, instance, context, registered);
        } finally {
            FMLJavaModLoadingContext.activate(null);
        }
    }

    private static void scan(Path file, List<String> modClasses, List<Subscriber> subscribers) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                String name;

                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    this.name = name.replace('/', '.');
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals(MOD)) modClasses.add(name);
                    if (!descriptor.equals(SUBSCRIBER)) return null;
                    String[] modId = {null};
                    Mod.EventBusSubscriber.Bus[] bus = {Mod.EventBusSubscriber.Bus.FORGE};
                    Set<Dist> dists = EnumSet.noneOf(Dist.class);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if (key.equals("modid")) modId[0] = (String) value;
                        }

                        @Override
                        public void visitEnum(String key, String desc, String value) {
                            if (key.equals("bus")) bus[0] = Mod.EventBusSubscriber.Bus.valueOf(value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String k, String desc, String value) { dists.add(Dist.valueOf(value)); }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            subscribers.add(new Subscriber(name, modId[0], bus[0], dists.isEmpty() ? EnumSet.allOf(Dist.class) : dists));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
    }

    private static String firstModId(String toml) {
        // A line pattern stands in for a TOML parser: only the first modId line is read, so
        // further mod entries in the same mods.toml are never loaded as mods.
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
        return m.group(1);
    }

    private static Path path(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // mounted by an earlier start
            }
        }
        return Path.of(uri);
    }
}
