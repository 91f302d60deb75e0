/*
 * Keyed store: query returns a value through a callback, and update writes a value for a key.
 */
package zalridex.request.cache;

import zalridex.base.Callback;

public interface Cache<T> {

    void query(String key, Callback<T> callback);

    void update(String key, T data, boolean keepLastValue);
}
