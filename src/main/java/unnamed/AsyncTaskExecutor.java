/*
 * Runs Runnables and AsyncTasks on one shared thread pool that is created when the class loads;
 * both entry points hand their work to the same executor.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskExecutor {
    private static ExecutorService executor;

    static {
        int N = Runtime.getRuntime().availableProcessors();
        // A SynchronousQueue holds no waiting tasks, so each task needs a free thread. Up to 2N+1
        // threads can run (9 on a 4-core device), and threads beyond N end after 20 idle seconds.
        executor = new ThreadPoolExecutor(N, (N * 2) + 1, 20L, TimeUnit.SECONDS, new SynchronousQueue());
    }

    public static void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(executor, params);
        } else {
            asyncTask.execute(params);
        }
    }
}
