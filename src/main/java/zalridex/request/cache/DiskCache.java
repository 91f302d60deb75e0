/*
 * Stores strings as UTF-8 files named by key, one file per key, in request_cache under the
 * context's cache directory. Reads and writes print and swallow any IOException, so a failed read
 * looks the same as a miss.
 */
package zalridex.request.cache;

import zalridex.request.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One file a key, in a folder under the context's cache dir. Run on the disk thread only.
 */
class DiskCache {

    private static final String FOLDER = "request_cache";

    /**
     * null for a key that was never written.
     */
    static String query(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            // readString closes the stream, even when reading fails.
            return IOUtil.readString(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void update(String key, String data) {
        File file = getFile(key);
        // The folder is created on the first write. FileOutputStream then truncates the file, so
        // each update replaces its whole content.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getFile(String key) {
        return new File(new File(CacheCenter.getContext().getCacheDir(), FOLDER), key);
    }
}
