/*
 * Links request states to page state machines. bindWithRequest records which transition key a
 * request's uniqueKey drives. The single instance, registered with RequestStateManager when the
 * class loads, then maps each reported request state to one of four page states and moves that
 * key's Transition.
 */
package zalridex.request;

import zalridex.base.transition.Transition;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moves the Transition of each bound request's transition key with that request's states.
 */
public class TransitionHelper implements RequestStateListener {

    /**
     * The four states sit at the top of the int range, well away from the initial state 0 of a
     * Transition.
     */
    public static final int STATE_ERROR = Integer.MAX_VALUE;

    public static final int STATE_LOADING = Integer.MAX_VALUE - 1;

    public static final int STATE_CONTENT = Integer.MAX_VALUE - 2;

    public static final int STATE_CACHE = Integer.MAX_VALUE - 3;

    /**
     * uniqueKey to transition key
     */
    private static final Map<String, Integer> sBindings = new ConcurrentHashMap<>();

    /**
     * Keys that already have their interceptor. add returns true only once per key, even when
     * binds run at the same time.
     */
    private static final Set<Integer> sBoundKeys = ConcurrentHashMap.newKeySet();

    // Registered here, holding no lock of this class, as RequestStateManager calls its listeners
    // under its own class lock.
    static {
        RequestStateManager.registerListener(new TransitionHelper());
    }

    private TransitionHelper() {
    }

    /**
     * On a key's first binding a TransitionErrorHelper is added to that key's Transition.
     */
    public static void bindWithRequest(int transitionKey, String uniqueKey) {
        if (sBoundKeys.add(transitionKey)) {
            Transition.get(transitionKey).addInterceptor(new TransitionErrorHelper());
        }
        // Binding the same uniqueKey again points it at the new transition key.
        sBindings.put(uniqueKey, transitionKey);
    }

    @Override
    public void onRequestStateChanged(String uniqueKey, int state) {
        Integer transitionKey = sBindings.get(uniqueKey);
        // Requests that were never bound are ignored.
        if (transitionKey == null) {
            return;
        }
        int newState;
        switch (state) {
            case RequestState.REQUEST_START:
                newState = STATE_LOADING;
                break;
            case RequestState.REQUEST_QUERY_SERVER_SUCCESS:
                newState = STATE_CONTENT;
                break;
            case RequestState.REQUEST_QUERY_CACHE_END:
                newState = STATE_CACHE;
                break;
            case RequestState.REQUEST_QUERY_SERVER_FAILURE:
                newState = STATE_ERROR;
                break;
            // Any other request state, cache start included, leaves the Transition as it is.
            default:
                return;
        }
        Transition.get(transitionKey).transitionTo(newState);
    }
}
