/*
 * A registry of state machines by int key; an entry, once made, is never removed. Each move asks
 * every interceptor first, then either keeps the old state or stores the new one and reports it to
 * them.
 */
package zalridex.base.transition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page's state machine, one per key, made on first get with state 0.
 */
public class Transition {

    private static final Map<Integer, Transition> sTransitions = new HashMap<>();

    /**
     * Copy-on-write, so adding an interceptor while a move is iterating neither fails nor changes
     * that move.
     */
    private final List<StateInterceptor> mInterceptors = new CopyOnWriteArrayList<>();

    private int mState;

    public static synchronized Transition get(int key) {
        Transition transition = sTransitions.get(key);
        if (transition == null) {
            transition = new Transition();
            sTransitions.put(key, transition);
        }
        return transition;
    }

    public void addInterceptor(StateInterceptor interceptor) {
        mInterceptors.add(interceptor);
    }

    /**
     * Every interceptor is asked; if any says true the state stays.
     */
    public synchronized void transitionTo(int newState) {
        boolean blocked = false;
        for (StateInterceptor interceptor : mInterceptors) {
            // The non-short-circuit |= asks every interceptor even after one has blocked; with
            // answers false, true, false, all three are called and blocked ends true.
            blocked |= interceptor.beforeTransition(mState, newState);
        }
        if (blocked) {
            return;
        }
        mState = newState;
        for (StateInterceptor interceptor : mInterceptors) {
            interceptor.afterTransition(newState);
        }
    }
}
