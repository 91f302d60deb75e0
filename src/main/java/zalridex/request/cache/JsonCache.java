/*
 * Adapts DiskCache to typed values, using Gson with the declared type. Every read and write is
 * posted to the single disk thread, so they run in the order they were submitted.
 */
package zalridex.request.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zalridex.base.Callback;
import zalridex.base.helper.AppExecutors;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps results as JSON in DiskCache, in order on the disk thread. An object cache replaces what
 * is stored; a list cache appends new items after the stored ones when keepLastValue.
 */
class JsonCache implements Cache<Object> {

    private Type mType;
    private boolean mIsList;

    JsonCache(Type type, boolean isList) {
        // For a list cache the stored type is a List of type, so Foo becomes List<Foo> and Gson
        // writes and reads the whole list.
        mType = isList ? TypeToken.getParameterized(List.class, type).getType() : type;
        mIsList = isList;
    }

    @Override
    public void query(String key, Callback<Object> callback) {
        AppExecutors.diskIO(new Query<>(mType, key, callback));
    }

    @Override
    public void update(final String key, final Object data, boolean keepLastValue) {
        if (!mIsList || !keepLastValue) {
            // Replacing is a single write of data serialised with mType.
            AppExecutors.diskIO(new Update(key, new Gson().toJson(data, mType)));
            return;
        }
        // Query runs on the disk thread and answers there, so the write follows at once.
        AppExecutors.diskIO(new Query<>(mType, key, new Callback<List<Object>>() {
            @Override
            public void callback(List<Object> stored) {
                // A miss (null) starts from an empty list, and data must be a List. Stored [a]
                // plus data [b] writes [a, b].
                List<Object> items = stored == null ? new ArrayList<>() : new ArrayList<>(stored);
                items.addAll((List<?>) data);
                new Update(key, new Gson().toJson(items, mType)).run();
            }
        }));
    }
}
