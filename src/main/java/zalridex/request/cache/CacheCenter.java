/*
 * A process-wide cache registry keyed by cache key. Each enabled key has a Cache and, from
 * enabling until a server success calls markNonDirty, a dirty flag. query reports cache start to
 * RequestStateManager and then answers from the key's cache; update writes through that cache.
 * Both collections are concurrent, so requests on different threads can share them.
 */
package zalridex.request.cache;

import android.content.Context;

import zalridex.base.Callback;
import zalridex.request.RequestState;
import zalridex.request.RequestStateManager;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caches enabled per cache key. A cache is dirty from when it is enabled until a server
 * success marks it clean. A caller calls init once, before any request with a cache.
 */
public class CacheCenter {

    private static Context sContext;

    private static final Map<String, Cache> sCaches = new ConcurrentHashMap<>();

    private static final Set<String> sDirtyKeys = ConcurrentHashMap.newKeySet();

    public static void init(Context context) {
        // Keeping the application context avoids holding an Activity. DiskCache reads getContext
        // to find its folder, so init must run before any cache read or write.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void enableCache(String key, Cache cache) {
        sCaches.put(key, cache);
        // Re-enabling a key marks it dirty again, even if it was clean before.
        sDirtyKeys.add(key);
    }

    public static void disableCache(String key) {
        // The key's dirty flag is left as it was.
        sCaches.remove(key);
    }

    public static boolean cacheEnabledForKey(String key) {
        return sCaches.containsKey(key);
    }

    public static boolean isDirtyCache(String key) {
        return sDirtyKeys.contains(key);
    }

    public static void markNonDirty(String key) {
        sDirtyKeys.remove(key);
    }

    /**
     * A cache of type, or of a list of type when isList.
     */
    public static Cache createCache(Type type, boolean isList) {
        return new JsonCache(type, isList);
    }

    /**
     * The key's cache answers null on a miss.
     */
    @SuppressWarnings("unchecked")
    public static void query(String uniqueKey, String cacheKey, Callback callback) {
        RequestStateManager.stateChanged(uniqueKey, RequestState.REQUEST_QUERY_CACHE_START);
        Cache cache = sCaches.get(cacheKey);
        if (cache == null) {
            // With no cache for the key, null is answered at once, on the calling thread.
            callback.callback(null);
        } else {
            cache.query(cacheKey, callback);
        }
    }

    @SuppressWarnings("unchecked")
    public static void update(String key, Object data, boolean clearBeforeUpdate) {
        Cache cache = sCaches.get(key);
        if (cache != null) {
            // clearBeforeUpdate true gives keepLastValue false, so the stored value is replaced;
            // false lets a list cache append. A key with no cache writes nothing.
            cache.update(key, data, !clearBeforeUpdate);
        }
    }
}
