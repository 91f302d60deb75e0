/*
 * Starts a data request and routes it through an optional cache before the data source. fetchData
 * reports the start state, applies tag-based cancelling or aborting, fills a JSON parser's target
 * type, and wraps the caller's callback in a UICallback and then a LifecycleRequest registered
 * against the host. When the cache settings yield a key, a cache for that key is built and enabled
 * on first use. The request then either queries that cache through QueryCallback or goes straight
 * to the data source. All paths share one static data source, which is created lazily unless one
 * is set beforehand.
 */
package zalridex.request;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import zalridex.base.Callback;
import zalridex.base.lifecycle.LifecycleRegistry;
import zalridex.request.cache.Cache;
import zalridex.request.cache.CacheCenter;
import zalridex.request.cache.CacheParam;
import zalridex.request.cache.LifecycleAwareCache;
import zalridex.request.callback.IDataCallback;
import zalridex.request.callback.UICallback;
import zalridex.request.datasource.IDataSource;
import zalridex.request.datasource.RemoteDataSource;
import zalridex.request.lifecycle.LifecycleRequest;
import zalridex.request.parser.JsonParser;
import zalridex.request.parser.Parser;
import zalridex.request.response.ResponseListener;
import zalridex.request.util.TokenHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;

public class EllaTask {

    private static IDataSource sDataSource;

    public static <T, A> void fetchData(@Nullable Object host, Params params,
            IDataCallback<T, A> callback) {
        // A transition key of 0 means the request is not bound to any transition.
        if (params.transitionKey() != 0) {
            TransitionHelper.bindWithRequest(params.transitionKey(), params.uniqueKey());
        }
        RequestStateManager.stateChanged(params.uniqueKey(), RequestState.REQUEST_START);
        // A tag of 0 turns off both tag checks; auto-cancel runs before the same-tag abort check.
        if (params.tag() != 0 && RequestConstants.shouldAutoCancelPendingRequest(
                params.extras())) {
            cancel(params.tag());
        }
        if (params.tag() != 0 && RequestConstants.shouldAbortOnSameTag(params.extras())
                && getDataSource().haveSameTag(params.tag())) {
            return;
        }
        // Must run before the callback is wrapped, since the type is read from the caller's own
        // callback class.
        checkType(params.parser(), callback);

        CacheParam cacheParam = params.cache();
        String cacheKey = cacheParam == null ? null : cacheParam.getCacheKey(params);
        IDataCallback<T, A> realCallback = new UICallback<>(callback, cacheKey, params.cache());
        LifecycleRequest<T, A> lifecycleRequest = new LifecycleRequest<>(host,
                realCallback);
        // Ties the request to the host's lifecycle; the host may be null.
        LifecycleRegistry.register(host, lifecycleRequest);
        if (cacheKey != null) {
            // A cache is built only when none is enabled for this key yet, so later requests with
            // the same key reuse it.
            if (!CacheCenter.cacheEnabledForKey(cacheKey)) {
                // An explicit type in the cache settings wins; otherwise the type comes from the
                // callback class's generic arguments, and if neither gives one the call fails.
                Type type = cacheParam.getType() == null ? TokenHelper
                        .getTargetType(callback.getClass())
                        : cacheParam.getType();
                if (type == null) {
                    throw new IllegalArgumentException("can not get type for cache");
                }

                int cacheType = cacheParam.getCacheType();
                // -1: pick the cache type from the result type (lists get type 3, others type 2)
                if (cacheType == -1) {
                    Class<?> rawType = TypeToken.get(type).getRawType();

                    if (List.class.isAssignableFrom(rawType)) {
                        cacheType = 3;
                        // A list cache stores elements, so the element type is kept: List<User>
                        // gives User, and List<? extends User> gives the upper bound User.
                        type = ((ParameterizedType) type)
                                .getActualTypeArguments()[0];
                        if (type instanceof WildcardType) {
                            type = ((WildcardType) type).getUpperBounds()[0];
                        }
                    } else {
                        cacheType = 2;
                    }
                }
                // The second argument is true only for cache type 3, the list case.
                Cache cache = CacheCenter
                        .createCache(type, cacheType == 3);
                // The wrapper also disables this key when the host is destroyed.
                LifecycleRegistry.register(host,
                        new LifecycleAwareCache(cacheKey, cache));
                CacheCenter.enableCache(cacheKey, cache);
            }
            // With cache reads on, QueryCallback decides whether the data source is called;
            // otherwise the network runs at once, though UICallback still holds the cache key.
            if (cacheParam.readFromCache()) {
                CacheCenter.query(params.uniqueKey(), cacheKey,
                        new QueryCallback<>(lifecycleRequest, params));
            } else {
                getDataSource().request(params, lifecycleRequest);
            }
        } else {
            getDataSource().request(params, lifecycleRequest);
        }
    }

    /**
     * Falls back to a RemoteDataSource when none has been set.
     */
    private static IDataSource getDataSource() {
        if(sDataSource == null){
            sDataSource = new RemoteDataSource();
        }
        return sDataSource;
    }

    /**
     * Puts another source, such as FakeDataSource, in place of the RemoteDataSource made above.
     */
    public static void setDataSource(IDataSource dataSource) {
        sDataSource = dataSource;
    }

    /**
     * Creates the default source if none exists yet, so a later setDataSource drops this listener
     * with the old source.
     */
    public static void setResponseListener(ResponseListener responseListener) {
        getDataSource().setResponseListener(responseListener);
    }

    /**
     * Receives the cache lookup result and decides between cached data, a network request, or
     * both.
     */
    private static class QueryCallback<T, A> implements Callback<A> {

        private LifecycleRequest<T, A> mRequest;
        private Params mParams;

        private QueryCallback(LifecycleRequest<T, A> request, Params params) {
            mRequest = request;
            mParams = params;
        }

        @Override
        public void callback(A data) {
            RequestStateManager.stateChanged(mParams.uniqueKey(), RequestState.REQUEST_QUERY_CACHE_END);
            CacheParam cacheParam = mParams.cache();
            String cacheKey = cacheParam.getCacheKey(mParams);
            // Cases: cached and clean gives cache only; cached and dirty gives cache then network,
            // or network only when dirty data is discarded; nothing cached gives network only.
            if (data != null) {
                boolean isDirty = CacheCenter.isDirtyCache(cacheKey);
                if (!isDirty || !cacheParam.shouldDiscardDirtyCache()) {
                    // Marks the result as coming from the cache in the caller's extras map, so the
                    // map must be writable.
                    mParams.extras().put(RequestConstants.DATA_SOURCE_KEY, RequestConstants.DATA_SOURCE_CACHE);
                    mRequest.onSuccess(data, mParams.extras());
                }
                if (isDirty) {
                    getDataSource().request(mParams, mRequest);
                }
            } else {
                getDataSource().request(mParams, mRequest);
            }
        }

    }

    /**
     * Gives a JsonParser with no type the source type read from the request class's generics;
     * other parsers are left as they are.
     */
    private static <T> void checkType(Parser parser, Request<T> request) {
        if (parser instanceof JsonParser) {
            JsonParser jsonParser = (JsonParser) parser;
            if (!jsonParser.isTypeSet()) {
                jsonParser.setType(TokenHelper.getSourceType(request.getClass()));
            }
        }
    }

    /**
     * Does nothing before any data source exists, and never creates one.
     */
    public static void cancel(int tag) {
        if (sDataSource != null) {
            getDataSource().cancel(tag);
        }
    }
}
