/*
 * Static logging front end over a java.util.logging Logger: each call maps a severity to a Level
 * and sends the message, prefixed with its tag, to that logger. The flag set by init gates debug,
 * info and verbose output, while warnings and errors always go through. startMethod and endMethod
 * time a span with one shared timestamp and write the result to android.util.Log.
 */
package com.evvilio.rtc.internal;

import android.text.TextUtils;
import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Logging {
  /**
   * Off until init(true); w and e ignore it.
   */
  private static boolean enabled = false;

  /**
   * Gates dev output separately from enabled.
   */
  private static boolean devEnabled = false;

  public static void init(boolean enable) {
    enabled = enable;
  }

  private static final Logger logger = createLogger();
  /**
   * One timestamp for all callers, so overlapping or nested startMethod calls overwrite each
   * other's start.
   */
  private static long t = 0;

  private static Logger createLogger() {
    Logger logger = Logger.getLogger("KcMedia-sdk");
    // Level ALL leaves filtering to the flags here and to the logger's handlers.
    logger.setLevel(Level.ALL);
    return logger;
  }

  public enum LogSeverity {
    LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE;
  }

  public static void log(LogSeverity severity, String tag, String message) {
    Level level;
    // LS_SENSITIVE and LS_NONE fall to FINE like LS_VERBOSE; d and i both pass LS_INFO, so they
    // log at INFO.
    switch (severity) {
      case LS_ERROR:
        level = Level.SEVERE;
        break;
      case LS_WARNING:
        level = Level.WARNING;
        break;
      case LS_INFO:
        level = Level.INFO;
        break;
      case LS_VERBOSE:
      default:
        level = Level.FINE;
        break;
    }
    logger.log(level, formatMessage(tag, message));
  }

  public static void d(String msg) {
    d("", msg);
  }

  public static void i(String msg) {
    i("", msg);
  }

  public static void w(String msg) {
    w("", msg);
  }

  public static void e(String msg) {
    e("", msg);
  }

  public static void w(String tag, String msg) {
    log(LogSeverity.LS_WARNING, tag, msg);
  }

  public static void d(String tag, String msg) {
    if (enabled) {
      log(LogSeverity.LS_INFO, tag, msg);
    }
  }

  public static void dev(String tag, String msg) {
    if (devEnabled) {
      log(LogSeverity.LS_INFO, tag, msg);
    }
  }

  public static void v(String tag, String msg) {
    if (enabled) {
      log(LogSeverity.LS_VERBOSE, tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    log(LogSeverity.LS_ERROR, tag, msg);
  }

  public static void i(String tag, String msg) {
    if (enabled) {
      log(LogSeverity.LS_INFO, tag, msg);
    }
  }

  private static String formatMessage(String tag, String msg) {
    // A null or empty tag leaves the message bare; tag "Cam" with "open" gives "[Cam]\topen".
    return TextUtils.isEmpty(tag) ? msg : "[" + tag + "]\t" + msg;
  }

  public static void startMethod() {
    t = System.currentTimeMillis();
  }

  public static void endMethod(String tag, String msg) {
    if (enabled) {
      // Elapsed milliseconds are appended without a separator, so msg "init " after 42 ms logs
      // "init 42"; this goes to android.util.Log, not to the logger above.
      Log.d("KcMedia-sdk", formatMessage(tag, msg + (System.currentTimeMillis() - t)));
    }
  }
}
