/*
 * Wraps a RequestBody so its bytes pass through a counting sink on their way out. The sink reports
 * the running count against contentLength to the listener. Content type and length come straight
 * from the wrapped body.
 */
package zalridex.request.util;

import zalridex.base.IProgress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Reports the bytes written so far out of the body's length to the progress listener.
 */
public class ProgressRequestBody extends RequestBody {

    private RequestBody mBody;
    private IProgress mProgress;
    private String mPath;

    private ProgressRequestBody(RequestBody body, IProgress progress, String path) {
        mBody = body;
        mProgress = progress;
        mPath = path;
    }

    /**
     * A null progress gives body itself.
     */
    public static RequestBody getRequestBody(RequestBody body, IProgress progress, String path) {
        return progress == null ? body : new ProgressRequestBody(body, progress, path);
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write. By OkHttp's convention, a body that does not know its length
        // reports -1.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            // Starts at 0 on each writeTo, so a body written twice reports from zero again.
            private long mCurrent;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mCurrent += byteCount;
                mProgress.onProgress(mPath, mCurrent, total);
            }
        });
        mBody.writeTo(counting);
        // Okio.buffer holds bytes back; flush pushes the last of them through the counting write,
        // or they and their progress would not reach sink. counting is not closed, as that would
        // close sink.
        counting.flush();
    }
}
