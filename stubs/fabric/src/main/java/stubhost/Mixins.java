// Stand-in for the Mixin runtime, as no class loader here transforms classes: reads the mods' mixin configs, has
// each accessor mixin implemented by a generated subclass of its target, and calls the injector handlers where the
// stand-in's target methods invoke them (@Inject at HEAD, @Redirect at the call it names).
package stubhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private record Handler(Object mixin, Method method) {
    }

    /** Target class name -> accessor interfaces. */
    private static final Map<String, List<Class<?>>> ACCESSORS = new HashMap<>();
    /** "target.method" (inject) or "target.method|invoked" (redirect) -> handlers. */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();
    private static final Map<Class<?>, Class<?>> MIXED = new HashMap<>();

    private Mixins() {
    }

    /** Applies the common and client mixins of a config on the classpath. */
    public static void load(String config) throws Exception {
        JsonObject json;
        try (InputStream in = resource(config)) {
            json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        // Both lists always apply and any server list is ignored; Mixin applies the client and
        // server lists only on their own side.
        for (String side : new String[] {"mixins", "client"}) {
            if (json.has(side)) {
                for (JsonElement name : json.getAsJsonArray(side)) {
                    apply(Class.forName(pkg + "." + name.getAsString()));
                }
            }
        }
    }

    private static void apply(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = resource(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode a : node.invisibleAnnotations) {
            if (a.desc.equals(Type.getDescriptor(Mixin.class))) {
                for (int i = 0; i < a.values.size(); i += 2) {
                    if (!List.of("value", "targets").contains(a.values.get(i))) {
                        continue;
                    }
                    for (Object t : (List<?>) a.values.get(i + 1)) {
                        targets.add(t instanceof Type type ? type.getClassName() : ((String) t).replace('/', '.'));
                    }
                }
            }
        }
        if (mixin.isInterface()) {
            targets.forEach(t -> ACCESSORS.computeIfAbsent(t, k -> new ArrayList<>()).add(mixin));
            return;
        }
        // Handlers run on this one separate instance, so this in a handler is not the target
        // object; Mixin merges handlers into the target class, where this is the target.
        Object instance = subclass(mixin, List.of()).getConstructor().newInstance();
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            Redirect redirect = m.getAnnotation(Redirect.class);
            String[] selectors = inject != null ? inject.method() : redirect != null ? redirect.method() : new String[0];
            m.setAccessible(true);
            for (String target : targets) {
                for (String selector : selectors) {
                    // Descriptors are cut off, so overloads sharing a name all match; Mixin can
                    // select a method by its descriptor.
                    String key = target + "." + selector.replaceAll("\\(.*", "")
                            + (redirect != null ? "|" + redirect.at().target() : "");
                    HANDLERS.computeIfAbsent(key, k -> new ArrayList<>()).add(new Handler(instance, m));
                }
            }
        }
    }

    /** Calls the @Inject handlers declared for {@code method} of the target, as at its HEAD. */
    public static CallbackInfo inject(Object target, String method, Object... args) {
        // Every callback is cancellable and every handler runs as at HEAD whatever its @At;
        // Mixin's cancel throws unless @Inject sets cancellable.
        CallbackInfo ci = new CallbackInfo(method, true);
        Object[] withCi = Arrays.copyOf(args, args.length + 1);
        withCi[args.length] = ci;
        handlers(target, method).forEach(h -> call(h, withCi));
        return ci;
    }

    /** Calls the @Redirect handler declared for the call {@code invoked} in {@code method}; false if there is none. */
    public static boolean redirect(Object target, String method, String invoked, Object... args) {
        List<Handler> handlers = handlers(target, method + "|" + invoked);
        // Each handler's result is dropped; in Mixin a redirect's return value replaces the
        // redirected call's result.
        handlers.forEach(h -> call(h, args));
        return !handlers.isEmpty();
    }

    /** A new instance of {@code type}; of its generated subclass when accessor mixins target it. */
    public static <T> T create(Class<T> type, Object... args) {
        // Only objects made here get the accessors; Mixin adds the interfaces to the target class
        // itself, so every instance has them.
        List<Class<?>> accessors = ACCESSORS.getOrDefault(type.getName(), List.of());
        Class<?> c = accessors.isEmpty() ? type : MIXED.computeIfAbsent(type, t -> subclass(t, accessors));
        try {
            for (Constructor<?> k : c.getConstructors()) {
                if (k.getParameterCount() == args.length) {
                    return type.cast(k.newInstance(args));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("No constructor of " + type + " takes " + args.length + " arguments");
    }

    /** Body of a generated @Accessor getter. */
    public static Object get(Object owner, String field) throws IllegalAccessException {
        return field(owner, field).get(owner);
    }

    /** Body of a generated @Accessor setter (final fields too, as @Mutable allows). */
    public static void set(Object owner, String field, Object value) throws IllegalAccessException {
        field(owner, field).set(owner, value);
    }

    private static Field field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("No field " + name + " in " + owner.getClass());
    }

    private static List<Handler> handlers(Object target, String key) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            List<Handler> handlers = HANDLERS.get(c.getName() + "." + key);
            if (handlers != null) {
                return handlers;
            }
        }
        return List.of();
    }

    private static void call(Handler handler, Object[] args) {
        try {
            handler.method.invoke(handler.mixin, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A concrete subclass of {@code base} with its constructors, implementing the accessors through get/set. */
    private static Class<?> subclass(Class<?> base, List<Class<?>> accessors) {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, Type.getInternalName(base) + "$Mixed", null,
                Type.getInternalName(base), accessors.stream().map(Type::getInternalName).toArray(String[]::new));
        for (Constructor<?> k : base.getDeclaredConstructors()) {
            org.objectweb.asm.commons.Method m = org.objectweb.asm.commons.Method.getMethod(k);
            GeneratorAdapter g = new GeneratorAdapter(Opcodes.ACC_PUBLIC, m, null, null, cw);
            g.loadThis();
            g.loadArgs();
            g.invokeConstructor(Type.getType(base), m);
            g.returnValue();
            g.endMethod();
        }
        Type self = Type.getType(Mixins.class);
        for (Class<?> accessor : accessors) {
            for (Method am : accessor.getMethods()) {
                org.objectweb.asm.commons.Method m = org.objectweb.asm.commons.Method.getMethod(am);
                GeneratorAdapter g = new GeneratorAdapter(Opcodes.ACC_PUBLIC, m, null, null, cw);
                g.loadThis();
                // The field name must be given in @Accessor; Mixin can infer it from the method
                // name.
                g.push(am.getAnnotation(Accessor.class).value());
                if (am.getParameterCount() == 0) {
                    g.invokeStatic(self, org.objectweb.asm.commons.Method.getMethod("Object get(Object, String)"));
                    g.unbox(m.getReturnType());
                } else {
                    g.loadArg(0);
                    g.box(m.getArgumentTypes()[0]);
                    g.invokeStatic(self, org.objectweb.asm.commons.Method.getMethod("void set(Object, String, Object)"));
                }
                g.returnValue();
                g.endMethod();
            }
        }
        cw.visitEnd();
        try {
            return MethodHandles.privateLookupIn(base, MethodHandles.lookup()).defineClass(cw.toByteArray());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = Mixins.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Not on the classpath: " + name);
        }
        return in;
    }
}
