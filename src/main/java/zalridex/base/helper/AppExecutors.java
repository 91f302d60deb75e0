/*
 * Two static dispatch points shared by the whole process. mainThread queues work on the main
 * looper; diskIO hands it to one worker thread that runs tasks one at a time, in the order they
 * were submitted.
 */
package zalridex.base.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The main thread, and one background thread for disk work, so writes and reads keep their order.
 */
public class AppExecutors {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final Executor sDiskIO = Executors.newSingleThreadExecutor();

    public static void mainThread(Runnable runnable) {
        // Posting always defers, even when the caller is already on the main thread.
        sMainHandler.post(runnable);
    }

    public static void diskIO(Runnable runnable) {
        sDiskIO.execute(runnable);
    }
}
