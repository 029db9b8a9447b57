/*
 * Gates log calls by a shared, adjustable minimum level, then sends each passing message both to
 * Android's log and to an upload logger through Logger.f. Every level has a plain and a
 * printf-style variant, and each runs the same level check before writing. The upload logger id is
 * created lazily on first emitted message and cached in a static field.
 */
package com.qihoo.videocloud.p2p.core;

import android.util.Log;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

import java.util.Locale;

public class P2PLogger {
  public static int LOG_LEVEL_TRACE = 0;
  public static int LOG_LEVEL_DEBUG = 1;
  public static int LOG_LEVEL_INFO = 2;
  public static int LOG_LEVEL_WARN = 3;
  public static int LOG_LEVEL_ERROR = 4;
  public static int LOG_LEVEL_NONE = 5;
  /**
   * The default is ERROR, so only e() calls pass until setLogLevel lowers it; NONE (5) exceeds
   * every gate, including e's check against 4.
   */
  private static int sLogLevel = LOG_LEVEL_ERROR;

  /**
   * -1 means not created yet; logGetAndroidUploadId replaces it with the id from
   * LogEntry.createLogger on first use.
   */
  private static int sLogUploadId = -1;

  /**
   * A message passes only when sLogLevel is at most the method's level; at INFO (2), d (1) is
   * dropped but w (3) passes.
   */
  public static void d(String tag, String msg) {
    if(sLogLevel > LOG_LEVEL_DEBUG) return;
    // Any Throwable from either sink, such as a malformed format pattern, is swallowed, so logging
    // never throws to callers.
    try {
      Log.d(tag, msg);
      // The second argument is the numeric level, matching the LOG_LEVEL constants.
      Logger.f(logGetAndroidUploadId(), 1, tag, msg);
    } catch (Throwable e) {
    }
  }

  public static void d(String tag, String msg, Object... args) {
    if(sLogLevel > LOG_LEVEL_DEBUG) return;
    try {
      // Logcat gets the Locale.US-formatted text, while Logger.f gets the raw pattern and args.
      Log.d(tag, String.format(Locale.US, msg, args));
      Logger.f(logGetAndroidUploadId(), 1, tag, msg, args);
    } catch (Throwable e) {
    }

  }

  public static void e(String tag, String msg) {
    if(sLogLevel > LOG_LEVEL_ERROR) return;
    try {
      Log.e(tag, msg);
      Logger.f(logGetAndroidUploadId(), 4, tag, msg);
    } catch (Throwable e) {
    }

  }

  public static void e(String tag, String msg, Object... args) {
    if(sLogLevel > LOG_LEVEL_ERROR) return;
    try {
      Log.e(tag, String.format(Locale.US, msg, args));
      Logger.f(logGetAndroidUploadId(), 4, tag, msg, args);
    } catch (Throwable e) {
    }

  }

  public static void i(String tag, String msg) {
    if(sLogLevel > LOG_LEVEL_INFO) return;
    try {
      // Unlike the other plain variants, this goes through Logger.i rather than Log.i.
      Logger.i(tag, msg);
      Logger.f(logGetAndroidUploadId(), 2, tag, msg);
    } catch (Throwable e) {
    }
  }

  public static void i(String tag, String msg, Object... args) {
    if(sLogLevel > LOG_LEVEL_INFO) return;
    try {
      Log.i(tag, String.format(Locale.US, msg, args));
      Logger.f(logGetAndroidUploadId(), 2, tag, msg, args);
    } catch (Throwable e) {
    }

  }


  private static int logGetAndroidUploadId() {
    if (sLogUploadId < 0) {
      sLogUploadId = LogEntry.createLogger("android_p2p");
    }
    return sLogUploadId;
  }

  public static void setLogLevel(int level) {
    // Out-of-range values are ignored and the current level is kept.
    if (level < LOG_LEVEL_TRACE || level > LOG_LEVEL_NONE) return;
    sLogLevel = level;
  }

  public static void v(String tag, String msg) {
    if(sLogLevel > LOG_LEVEL_TRACE) return;
    try {
      Log.v(tag, msg);
      Logger.f(logGetAndroidUploadId(), 0, tag, msg);
    } catch (Throwable e) {
    }
  }

  public static void v(String tag, String msg, Object... args) {
    if(sLogLevel > LOG_LEVEL_TRACE) return;
    try {
      Log.v(tag, String.format(Locale.US, msg, args));
      Logger.f(logGetAndroidUploadId(), 0, tag, msg, args);
    } catch (Throwable e) {
    }
  }

  public static void w(String tag, String msg) {
    if(sLogLevel > LOG_LEVEL_WARN) return;
    try {
      Log.w(tag, msg);
      Logger.f(logGetAndroidUploadId(), 3, tag, msg);
    } catch (Throwable e) {
    }
  }

  public static void w(String tag, String msg, Object... args) {
    if(sLogLevel > LOG_LEVEL_WARN) return;
    try {
      Log.w(tag, String.format(Locale.US, msg, args));
      Logger.f(logGetAndroidUploadId(), 3, tag, msg, args);
    } catch (Throwable e) {
    }
  }
}
