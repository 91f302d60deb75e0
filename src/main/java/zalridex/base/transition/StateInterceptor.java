/*
 * A pair of callbacks around each state change of a Transition, able to veto the change.
 */
package zalridex.base.transition;

/**
 * Sees each move of a Transition. True from beforeTransition blocks the move.
 */
public interface StateInterceptor {

    boolean beforeTransition(int oldState, int newState);

    void afterTransition(int currentState);
}
