/*
 * A static registry shared across the process and guarded by the class lock. Its map holds hosts
 * weakly, so a host that is garbage-collected loses its list even without a destroy. Dispatch
 * copies the list under the lock and calls the listeners outside it.
 */
package zalridex.base.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps listeners per host. A host (an Activity, a Fragment, any object) calls the dispatch methods
 * from its own lifecycle. A null host keeps nothing, and destroy forgets the host.
 */
public class LifecycleRegistry {

    /**
     * WeakHashMap matches keys with equals and is not thread-safe by itself, so every access to it
     * happens under the class lock.
     */
    private static final Map<Object, List<LifecycleListener>> sListeners = new WeakHashMap<>();

    public static synchronized void register(Object host, LifecycleListener listener) {
        if (host == null) {
            return;
        }
        List<LifecycleListener> listeners = sListeners.get(host);
        if (listeners == null) {
            listeners = new ArrayList<>();
            sListeners.put(host, listeners);
        }
        // A listener registered twice is stored twice, and so it is told twice.
        listeners.add(listener);
    }

    public static synchronized void unregister(Object host, LifecycleListener listener) {
        List<LifecycleListener> listeners = sListeners.get(host);
        if (listeners != null) {
            // Removes one occurrence only; an unknown host or listener changes nothing.
            listeners.remove(listener);
        }
    }

    public static void dispatchStart(Object host) {
        for (LifecycleListener listener : listeners(host, false)) {
            listener.onLifecycleStart();
        }
    }

    public static void dispatchStop(Object host) {
        for (LifecycleListener listener : listeners(host, false)) {
            listener.onLifecycleStop();
        }
    }

    public static void dispatchDestroy(Object host) {
        // The host's list is removed before any listener runs, so a listener that unregisters
        // inside onLifecycleDestroy finds nothing left to remove.
        for (LifecycleListener listener : listeners(host, true)) {
            listener.onLifecycleDestroy();
        }
    }

    /**
     * A copy, so listeners are told outside the lock and may unregister meanwhile.
     */
    private static synchronized List<LifecycleListener> listeners(Object host, boolean forget) {
        List<LifecycleListener> listeners = forget ? sListeners.remove(host) : sListeners.get(host);
        // A missing or null host gives an empty list, so dispatching for it does nothing.
        return listeners == null ? new ArrayList<LifecycleListener>() : new ArrayList<>(listeners);
    }
}
