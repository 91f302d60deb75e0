/*
 * Counts bytes as they are read through the wrapped stream. After each read it reports the running
 * count, together with the fixed total and path.
 */
package zalridex.request.util;

import zalridex.base.IProgress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the bytes read so far out of total to the progress listener.
 */
public class DelegateStream extends FilterInputStream {

    private IProgress mProgress;
    private long mTotal;
    private String mPath;
    private long mCurrent;

    private DelegateStream(IProgress progress, InputStream in, long total, String path) {
        super(in);
        mProgress = progress;
        mTotal = total;
        mPath = path;
    }

    /**
     * A null progress gives in itself.
     */
    public static InputStream getStream(IProgress progress, InputStream in, long total, String path) {
        return progress == null ? in : new DelegateStream(progress, in, total, path);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            // The end-of-stream value -1 is not counted.
            onRead(1);
        }
        return b;
    }

    /**
     * FilterInputStream's read(byte[]) calls this method, so a full-array read is counted here
     * exactly once; counting in read(byte[]) as well would double it.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        // A read of 0 or -1 reports nothing. With total 100, reads of 60 and then 40 report 60/100
        // and then 100/100.
        if (count > 0) {
            onRead(count);
        }
        return count;
    }

    private void onRead(int count) {
        mCurrent += count;
        mProgress.onProgress(mPath, mCurrent, mTotal);
    }
}
