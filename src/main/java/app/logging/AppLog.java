/*
 * Static logging front end that every log method feeds: it picks a level (20 debug, 30 info, 40
 * warn, 50 error), gets a tag from AppUtil.getEncodeLabel(2), builds the message, and hands all
 * three to one shared LogPrinter. That printer starts as AndroidLogPrinter, and setPrinter swaps
 * it for all later calls. The pair variants join key and value as "key --> value".
 */
package app.logging;

import app.util.AppUtil;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class AppLog {

  /**
   * Shared by every static log method; holds whatever setPrinter last stored.
   */
  private static LogPrinter printer = new AndroidLogPrinter();

  public static void logDebug(String message) {
    printer.print(20, AppUtil.getEncodeLabel(2), message);
  }

  public static void logDebugPair(String key, String value) {
    printer.print(20, AppUtil.getEncodeLabel(2), key + " --> " + value);
  }

  public static void logError(String message) {
    printer.print(50, AppUtil.getEncodeLabel(2), message);
  }

  public static void logErrorPair(String key, String value) {
    printer.print(50, AppUtil.getEncodeLabel(2), key + " --> " + value);
  }

  public static void logErrorWithTrace(String key, String value, Exception exception) {
    // The trace is appended right after value with no separator, e.g. key "id", value "7" gives
    // "id --> 7java.io.IOException: ..." followed by the stack lines.
    printer.print(50, AppUtil.getEncodeLabel(2),
        key + " --> " + value + stackTraceOf(exception));
  }

  /**
   * 获取异常的堆栈
   */
  private static String stackTraceOf(Exception exception) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter pwriter = new PrintWriter(baos);
    exception.printStackTrace(pwriter);
    // PrintWriter buffers its output, so without this flush baos could still be empty or partial
    // when read.
    pwriter.flush();
    // Bytes are turned into text with the platform default charset.
    return baos.toString();
  }

  public static void logInfo(String message) {
    printer.print(30, AppUtil.getEncodeLabel(2), message);
  }

  public static void logInfoPair(String key, String value) {
    printer.print(30, AppUtil.getEncodeLabel(2), key + " --> " + value);
  }

  /**
   * 设置自定义 的 日志输出类
   */
  public static void setPrinter(LogPrinter printerNew) {
    // The swap takes effect on the next log call; a null here makes every later log call throw
    // NullPointerException.
    printer = printerNew;
  }

  public static void logWarnPair(String key, String value) {
    printer.print(40, AppUtil.getEncodeLabel(2), key + " --> " + value);
  }
}
