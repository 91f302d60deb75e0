/*
 * Decorator that hashes the wrapped generator's key with Md5. A null key passes through unchanged,
 * so "no key" still means no caching after encoding.
 */
package zalridex.request.cache;

import androidx.annotation.Nullable;

import zalridex.base.util.Md5;
import zalridex.request.Params;

class CacheKeyMd5Encoder implements CacheKeyGenerator {
    private CacheKeyGenerator mCacheKeyGenerator;

    public CacheKeyMd5Encoder(CacheKeyGenerator keyGenerator) {
        this.mCacheKeyGenerator = keyGenerator;
    }

    @Override
    public String getKey(@Nullable Params params) {
        String key = mCacheKeyGenerator.getKey(params);
        if(key != null){
            return Md5.encode(key);
        }
        return null;
    }
}
