package app.util;

/**
 * One piece of work for AsyncRunner: onStart runs on the caller's thread before the work,
 * runInBackground on a background thread, onFinished afterwards on the main thread.
 */
public abstract class TaskCallback {

    public void onStart() {
    }

    public abstract void runInBackground();

    public void onFinished() {
    }
}
