/*
 * Receives the running byte count after each read or write.
 */
package zalridex.base;

/**
 * Bytes so far of an upload (path is the file's path) or of a response body (path is null).
 */
public interface IProgress {

    void onProgress(String path, long current, long total);
}
