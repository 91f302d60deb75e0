package zalridex.request;

import zalridex.base.transition.StateInterceptor;

public class TransitionErrorHelper implements StateInterceptor {

    /**
     * Starts at 0, so the one-second check cannot block anything until the first recorded
     * transition.
     */
    private long lastInterceptTime;

    // Blocks a transition to Integer.MAX_VALUE within one second after a
    // transition from 2147483646 to 2147483645 or 2147483644.
    @Override
    public boolean beforeTransition(int oldState, int newState) {
        if (newState == Integer.MAX_VALUE && System
                .currentTimeMillis() - lastInterceptTime < 1000) {
            return true;
        }
        if (oldState == 2147483646 && (newState
                == 2147483645
                || newState == 2147483644)) {
            // Opens a one-second window. For example, a recorded time of 5000 blocks MAX_VALUE
            // targets until 5999.
            lastInterceptTime = System.currentTimeMillis();
        }
        return false;
    }

    @Override
    public void afterTransition(int currentState) {

    }
}
