package zalridex.request;

import zalridex.base.transition.StateInterceptor;

public class TransitionErrorHelper implements StateInterceptor {

    /**
     * Starts at 0, so the one-second check cannot block anything until the first recorded
     * transition.
     */
    private long lastInterceptTime;

    // Blocks a transition to the error state within one second after a
    // transition from loading to content or cache.
    @Override
    public boolean beforeTransition(int oldState, int newState) {
        if (newState == TransitionHelper.STATE_ERROR && System
                .currentTimeMillis() - lastInterceptTime < 1000) {
            return true;
        }
        if (oldState == TransitionHelper.STATE_LOADING && (newState
                == TransitionHelper.STATE_CONTENT
                || newState == TransitionHelper.STATE_CACHE)) {
            // Opens a one-second window. For example, a recorded time of 5000 blocks error-state
            // targets until 5999.
            lastInterceptTime = System.currentTimeMillis();
        }
        return false;
    }

    @Override
    public void afterTransition(int currentState) {

    }
}
