// Stand-in for Forge's eventbus Event: cancel support for classes marked @Cancelable.
package net.minecraftforge.eventbus.api;

/**
 * Forge's getResult, setResult and hasResult are absent from this stub.
 */
public class Event {
    private boolean canceled;

    public Event() {}

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != Event.class; c = c.getSuperclass())
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to cancel an uncancelable event: " + getClass().getName());
        canceled = cancel;
    }
}
