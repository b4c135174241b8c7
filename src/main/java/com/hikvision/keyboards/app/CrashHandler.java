/*
 * Replaces the default uncaught-exception handler of the threads with a singleton that writes the
 * stack trace to AppLog, waits two seconds, brings up the home screen and ends the process through
 * AppState.exitApp. init must be called with a Context before any crash, because uncaughtException
 * uses that context to start the activity.
 */
package com.hikvision.keyboards.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.logging.AppLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Returns false only for a null throwable; if AppLog fails, a message goes to Logcat and the
     * method still returns true.
     */
    private boolean logException(Throwable throwable) {
        if (throwable == null)
            return false;

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);

        throwable.printStackTrace(pw);
        String content = writer.toString();
        pw.close();

        try {
            AppLog.logErrorPair("CommonException", content);
        } catch (Exception e) {
            Log.e("CommonExceptionHandler", "Unexpected exception occurs in handling global exception.");
            e.printStackTrace();
        }
        return true;
    }

    public void init(Context context) {
        this.context = context;
        // The earlier handler is saved before the replacement so that uncaughtException can pass
        // work to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Because logException returns true for any non-null throwable, the earlier handler is
        // reached only when ex is null.
        if (logException(ex)) {
            // do nothing
        } else {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        try {
            // An interrupt during the 2000 ms pause only prints its trace, and shutdown continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Starts the home screen in a new task, then exitApp switches off the buzzer and calls
        // System.exit(0).
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        AppState.getInstance().exitApp();
    }
}
