/*
 * An AsyncTask with an onTimeout hook, which TaskExecutor.getWithTimeout calls when its wait
 * expires.
 */
package app.task;

import android.os.AsyncTask;

public abstract class CallbackTask<T, V, M> extends AsyncTask<T, V, M> {
    public abstract void onTimeout();
}
