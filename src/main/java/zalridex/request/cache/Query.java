/*
 * Task that reads a stored string from DiskCache by key, turns it into the given type with Gson,
 * and passes it to the callback on whatever thread runs the task. When the stored string is null,
 * Gson returns null, which QueryCallback treats as a cache miss.
 */
package zalridex.request.cache;

import com.google.gson.Gson;

import zalridex.base.Callback;

import java.lang.reflect.Type;

class Query<T> implements Runnable {
    private Type mType;
    private String mKey;
    private Callback<T> mCallback;

    public Query(Type type, String key, Callback<T> callback) {
        mType = type;
        mKey = key;
        this.mCallback = callback;
    }

    @Override
    public void run() {
        String data = DiskCache.query(mKey);
        mCallback.callback(new Gson().fromJson(data, mType));
    }
}
