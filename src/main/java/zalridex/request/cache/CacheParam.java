/*
 * Per-request cache settings, set through chained setters and read back through the getters. The
 * given generator is wrapped in CacheKeyMd5Encoder, so getCacheKey returns the wrapper's key
 * rather than the generator's own.
 */
package zalridex.request.cache;

import zalridex.request.Params;

import java.lang.reflect.Type;

/**
 * How a request uses the cache. Setters return this. Defaults: no type (taken from the callback),
 * cache type -1 (picked from the result type), read and write on, a dirty cache delivered, and
 * each update replacing what is stored.
 */
public class CacheParam {

    private CacheKeyGenerator mKeyGenerator;
    private Type mType;
    private int mCacheType = -1;
    private boolean mReadFromCache = true;
    private boolean mWriteToCache = true;
    private boolean mDiscardDirtyCache;
    private boolean mClearBeforeUpdate = true;

    public CacheParam(CacheKeyGenerator keyGenerator) {
        mKeyGenerator = new CacheKeyMd5Encoder(keyGenerator);
    }

    /**
     * The key is computed on each call from params, so one CacheParam can give different keys for
     * different params.
     */
    public String getCacheKey(Params params) {
        return mKeyGenerator.getKey(params);
    }

    public Type getType() {
        return mType;
    }

    /**
     * Left null, the cache type is taken from the callback's type arguments.
     */
    public CacheParam setType(Type type) {
        mType = type;
        return this;
    }

    public int getCacheType() {
        return mCacheType;
    }

    /**
     * The default -1 leaves the choice to the result type.
     */
    public CacheParam setCacheType(int cacheType) {
        mCacheType = cacheType;
        return this;
    }

    public boolean readFromCache() {
        return mReadFromCache;
    }

    public CacheParam setReadFromCache(boolean readFromCache) {
        mReadFromCache = readFromCache;
        return this;
    }

    public boolean writeToCache() {
        return mWriteToCache;
    }

    public CacheParam setWriteToCache(boolean writeToCache) {
        mWriteToCache = writeToCache;
        return this;
    }

    public boolean shouldDiscardDirtyCache() {
        return mDiscardDirtyCache;
    }

    /**
     * True drops a dirty cache's value instead of delivering it.
     */
    public CacheParam setDiscardDirtyCache(boolean discardDirtyCache) {
        mDiscardDirtyCache = discardDirtyCache;
        return this;
    }

    public boolean clearBeforeUpdate() {
        return mClearBeforeUpdate;
    }

    public CacheParam setClearBeforeUpdate(boolean clearBeforeUpdate) {
        // True makes each update replace the stored value; false lets a list cache add new items
        // after the stored ones.
        mClearBeforeUpdate = clearBeforeUpdate;
        return this;
    }
}
