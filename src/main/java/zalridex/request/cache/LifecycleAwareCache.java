/*
 * Keeps a cache enabled for a key for as long as a host lives. It enables the cache on
 * construction and disables the key on destroy; start and stop do nothing.
 */
package zalridex.request.cache;

import zalridex.base.lifecycle.LifecycleListener;

public class LifecycleAwareCache implements LifecycleListener {
    private String cacheKey;

    public LifecycleAwareCache(String cacheKey, Cache cache) {
        this.cacheKey = cacheKey;
        CacheCenter.enableCache(cacheKey, cache);
    }

    @Override
    public void onLifecycleStart() {

    }

    @Override
    public void onLifecycleStop() {

    }

    @Override
    public void onLifecycleDestroy() {
        CacheCenter.disableCache(cacheKey);
    }
}
