/*
 * Process-wide broadcaster of request states. The single instance is created on the first
 * registration, so stateChanged calls made before any listener registers are dropped.
 */
package zalridex.request;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RequestStateManager implements RequestStateListener {

    private static RequestStateManager sRequestStateManager;

    /**
     * The set ignores duplicate listeners and can be iterated while listeners are added or
     * removed.
     */
    private final Set<RequestStateListener> mListenerSet = new CopyOnWriteArraySet<>();

    private RequestStateManager() {
    }

    public static synchronized void registerListener(RequestStateListener listener) {
        if (sRequestStateManager == null) {
            sRequestStateManager = new RequestStateManager();
        }
        sRequestStateManager.mListenerSet.add(listener);
    }

    public static synchronized void unregisterListener(RequestStateListener listener) {
        if (sRequestStateManager != null) {
            sRequestStateManager.mListenerSet.remove(listener);
        }
    }

    /**
     * Listeners run on the caller's thread while the class lock is held, so a slow listener delays
     * every other state report.
     */
    public static synchronized void stateChanged(String uniqueKey, int state) {
        if (sRequestStateManager != null) {
            sRequestStateManager.onRequestStateChanged(uniqueKey, state);
        }
    }

    @Override
    public void onRequestStateChanged(String uniqueKey, int state) {
        synchronized (mListenerSet) {
            for (RequestStateListener listener : mListenerSet) {
                listener.onRequestStateChanged(uniqueKey, state);
            }
        }
    }
}
