package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.task.TaskExecutor;

/**
 * Runs a TaskCallback: runInBackground off the main thread, then onFinished posted to the main
 * looper. execute uses the shared pool of TaskExecutor; executeFallback a thread of its own, so it
 * still runs while the pool is busy.
 */
public class AsyncRunner {

    private static final Executor fallbackExecutor = Executors.newCachedThreadPool();

    public static void execute(TaskCallback task) {
        run(TaskExecutor.getExecutor(), task);
    }

    public static void executeFallback(TaskCallback task) {
        run(fallbackExecutor, task);
    }

    private static void run(Executor executor, final TaskCallback task) {
        task.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.runInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.onFinished();
                    }
                });
            }
        });
    }
}
