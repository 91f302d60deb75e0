/*
 * Builds a cache key from request params; the params may be null.
 */
package zalridex.request.cache;

import androidx.annotation.Nullable;

import zalridex.request.Params;

public interface CacheKeyGenerator {

    String getKey(@Nullable Params params);

}
