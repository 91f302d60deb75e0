/*
 * Task that writes a string to DiskCache under a key on whatever thread runs it.
 */
package zalridex.request.cache;

class Update implements Runnable {
    private String mKey;
    private String data;

    Update(String key, String data) {
        this.mKey = key;
        this.data = data;
    }

    @Override
    public void run() {
        DiskCache.update(mKey, data);
    }
}
