package app.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskExecutor {

    private static ExecutorService executor;

    /**
     * 通用线程池获取入口
     */
    public static ExecutorService getExecutor() {
        // Shared pool of 20 threads, created on first call and never shut down here.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(20);
        }
        return executor;
    }

    /**
     * Waits on a new thread. Only a timeout calls onTimeout; this does not cancel the task, the
     * start tasks cancel themselves when their timeout message runs.
     */
    public static void getWithTimeout(final int timeout, final CallbackTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.get(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    task.onTimeout();
                }
            }
        }).start();
    }
}
