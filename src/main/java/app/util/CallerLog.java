/*
 * Writes Android log entries tagged "[APP]" plus the caller's class or file name, with the
 * caller's method name placed before the message. Each public method creates a Throwable, passes
 * its stack trace to a capture helper that stores the caller's frame in three static fields, and
 * then builds the message from those fields, so capture must come first. The methods are
 * synchronized on the class because those fields are shared by every call.
 */
package app.util;

import android.util.Log;

public class CallerLog
{
    /**
     * Set by the capture helpers and read by the message builders within one synchronized call;
     * they keep the last caller's values until the next capture.
     */
    private static String callerMethod;

    private static int    callerLine;

    private static String callerSource;

    public static boolean isLoggingEnabled()
    {
        
        return false;
    }

    /**
     * Example: callerMethod onCreate, callerSource MainActivity.java, callerLine 42 and msg
     * "ready" give "onCreate : (MainActivity.java:42)ready", with nothing between the parenthesis
     * and msg.
     */
    private static String buildMessageWithLocation(String msg)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(callerMethod + " : ");
        buffer.append("(");
        buffer.append(callerSource).append(":").append(callerLine);
        buffer.append(")").append(msg);
        return buffer.toString();
    }

    private static String buildMessage(String msg)
    {
        return new StringBuffer().append(callerMethod + "(): ").append(msg).toString();
    }

    public static synchronized void logInfo(String msg)
    {
        Throwable t = new Throwable();
        // Frame 0 of the trace is this method, where the Throwable was built, so frame 1, which
        // the helper reads, is the code that called logInfo.
        captureCallerLocation(t.getStackTrace());
        Log.i("[APP]" + callerSource, buildMessage(msg));

    }

    public static synchronized void logInfoIfEnabled(String msg)
    {
        // isLoggingEnabled returns false, so this method and the other variants that check it
        // return here and log nothing.
        if (false == isLoggingEnabled())
        {
            return;
        }
        Throwable t = new Throwable();
        captureFileLocation(t.getStackTrace());
        Log.i("[APP]" + callerSource, buildMessageWithLocation(msg));
    }

    public static synchronized void logInfoLocated(String msg)
    {
        if (false == isLoggingEnabled())
        {
            return;
        }
        Throwable t = new Throwable();
        captureFileLocation(t.getStackTrace());
        Log.i("[APP]" + callerSource, buildMessageWithLocation(msg));
    }

    public static synchronized void logInfoDetailed(String msg)
    {
        if (false == isLoggingEnabled())
        {
            return;
        }
        Throwable t = new Throwable();
        captureFileLocation(t.getStackTrace());
        Log.i("[APP]" + callerSource, buildMessageWithLocation(msg));
    }

    public static synchronized void logVerboseIfEnabled(String msg)
    {
        if (false == isLoggingEnabled())
        {
            return;
        }
        Throwable t = new Throwable();
        captureFileLocation(t.getStackTrace());
        Log.v("[APP]" + callerSource, buildMessageWithLocation(msg));
    }

    public static synchronized void logInfoCaller(String msg)
    {
        Throwable t = new Throwable();
        captureCallerLocation(t.getStackTrace());
        Log.i("[APP]" + callerSource, buildMessage(msg));
    }

    private static void captureFileLocation(StackTraceElement[] stackTrace)
    {
        callerSource = stackTrace[1].getFileName();
        callerMethod = stackTrace[1].getMethodName();
        callerLine = stackTrace[1].getLineNumber();
    }

    private static void captureCallerLocation(StackTraceElement[] stackTrace)
    {

        callerSource = stackTrace[1].getClassName();
        callerMethod = stackTrace[1].getMethodName();
        callerLine = stackTrace[1].getLineNumber();
    }

    public static synchronized void logInfoSimple(String msg)
    {
        Throwable t = new Throwable();
        captureCallerLocation(t.getStackTrace());
        Log.i("[APP]" + callerSource, buildMessage(msg));

    }

}
