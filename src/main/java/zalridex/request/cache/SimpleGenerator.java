/*
 * Builds a fixed key from method and uid plus an optional extra, ignoring the params. For example,
 * ("list", "42", null) gives "list:42", and an extra of "#p2" gives "list:42#p2", with no
 * separator before the extra.
 */
package zalridex.request.cache;

import zalridex.request.Params;

public class SimpleGenerator implements CacheKeyGenerator {
    private String method;
    private String uid;
    private String extra;

    public SimpleGenerator(String method, String uid, String extra) {
        this.method = method;
        this.uid = uid;
        this.extra = extra;
    }

    @Override
    public String getKey(Params params) {
        if (extra == null) {
            return method + ":" + uid;
        }
        return method + ":" + uid + extra;
    }
}
