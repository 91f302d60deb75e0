/*
 * Three callbacks, one for each host lifecycle event relayed by LifecycleRegistry.
 */
package zalridex.base.lifecycle;

/**
 * Hears the lifecycle of the host it is registered under in LifecycleRegistry.
 */
public interface LifecycleListener {

    void onLifecycleStart();

    void onLifecycleStop();

    void onLifecycleDestroy();
}
