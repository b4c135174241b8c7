package android.netkeyboard;

import android.content.Context;

/**
 * Stand-in for the keyboard firmware's system service "netkeyboard" (android.netkeyboard, which
 * stock Android lacks): the members the app calls, plain. It keeps what the app sets.
 */
public class NetKeyboardManager {
    private final Context context;
    private boolean watchingException;

    public NetKeyboardManager(Context context) {
        this.context = context;
    }

    /** Exceptions seen later arrive as the broadcast com.android.netkeyboard.action.Exception. */
    public void startWatchException() {
        watchingException = true;
    }

    public boolean isWatchingException() {
        return watchingException;
    }
}
