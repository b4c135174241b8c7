/*
 * Routes each print call to the android.util.Log method matching its numeric level, passing tag
 * and message through unchanged.
 */
package app.logging;

import android.util.Log;

/**
 * 输出到Android 系统日志
 */
public class AndroidLogPrinter implements LogPrinter {

  @Override public void print(int level, String tLable, String message) {
    // 10 verbose, 20 debug, 30 info, 40 warn, 50 error
    switch (level) {
      case 20:
        Log.d(tLable, message);
        break;
      case 50:
        Log.e(tLable, message);
        break;
      case 30:
        Log.i(tLable, message);
        break;
      case 10:
        Log.v(tLable, message);
        break;
      case 40:
        Log.w(tLable, message);
        break;
      // Any level other than 10, 20, 30, 40 or 50, for example 0 or 60, is logged at debug.
      default:
        Log.d(tLable, message);
        break;
    }
  }
}
