// Stand-in for Forge's EventBus: public static/instance @SubscribeEvent methods and lambda listeners, by event class and
// its supertypes, in priority order, with cancel.
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> target) {}

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        // Registering the same target twice adds its listeners again, so they run twice; Forge
        // ignores a repeated registration.
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // The event type is read from the caller's bytecode, so the consumer must be written on
        // the same line as this call; Forge resolves it from the consumer object itself.
        addListener(EventPriority.NORMAL, false, lambdaEventType(), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, e -> consumer.accept((T) e));
    }

    private void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> target) {
        listeners.add(new Listener(type, priority, receiveCanceled, target));
        // Stable sort: equal priorities keep their registration order.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.target().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * The event type of a lambda or method reference passed to addListener: the parameter of the Consumer that the
     * caller's invokedynamic on the calling line instantiates (read from the caller's bytecode).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> lambdaEventType() {
        StackWalker.StackFrame caller = WALKER.walk(s -> s.filter(f -> f.getDeclaringClass() != EventBus.class).findFirst()).orElseThrow();
        Class<?> owner = caller.getDeclaringClass();
        String[] found = new String[1];
        try (InputStream in = owner.getClassLoader().getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    if (!name.equals(caller.getMethodName()) || !desc.equals(caller.getDescriptor())) return null;
                    return new MethodVisitor(Opcodes.ASM9) {
                        int line;

                        @Override
                        public void visitLineNumber(int l, Label start) { line = l; }

                        @Override
                        public void visitInvokeDynamicInsn(String n, String d, Handle bsm, Object... args) {
                            // The third bootstrap argument of a lambda metafactory call is the
                            // instantiated method type, whose first parameter is the event class;
                            // with two consumers on one line the last one wins, where Forge would
                            // resolve each.
                            if (line == caller.getLineNumber() && d.endsWith(")Ljava/util/function/Consumer;") && args.length > 2)
                                found[0] = ((Type) args[2]).getArgumentTypes()[0].getClassName();
                        }
                    };
                }
            }, 0);
            return (Class<T>) Class.forName(found[0], false, owner.getClassLoader());
        } catch (IOException | ClassNotFoundException | NullPointerException e) {
            throw new IllegalArgumentException("Cannot resolve the event type of a listener added in " + caller
                    + "; use addListener(EventPriority, boolean, Class, Consumer)", e);
        }
    }
}
