/*
 * Wraps android.util.Log behind one static threshold that every caller shares. Each level has a
 * plain overload and one that takes a throwable. Both overloads check the threshold before writing
 * anything.
 */
package com.danikula.videocache;

/**
 * Level gates: debug needs enableLevel of at least 1, info 2, warn 3, error 4; below that each
 * method returns at once, and otherwise it writes to the Android log.
 */
public class LOG
{
  /**
   * As a static int this starts at 0, so all levels are silent until setEnableLevel is called with
   * 1 or more. A value of 4 or higher enables every level, and a negative value behaves like 0.
   */
  public static int enableLevel;
  
  public static void debug(String tag, String message)
  {
    if (enableLevel < 1) {
      return;
    }
    android.util.Log.d(tag, message);
  }
  
  public static void error(String tag, String message)
  {
    if (enableLevel < 4) {
      return;
    }
    android.util.Log.e(tag, message);
  }
  
  public static void info(String tag, String message)
  {
    if (enableLevel < 2) {
      return;
    }
    android.util.Log.i(tag, message);
  }
  
  /**
   * Any int is accepted unchecked, and it takes effect immediately for all later calls from any
   * class.
   */
  public static void setEnableLevel(int level)
  {
    enableLevel = level;
  }
  
  public static void warn(String tag, String message)
  {
    if (enableLevel < 3) {
      return;
    }
    android.util.Log.w(tag, message);
  }
  
  public static void debug(String tag, String message, Throwable throwable)
  {
    if (enableLevel < 1) {
      return;
    }
    android.util.Log.d(tag, message, throwable);
  }
  
  public static void error(String tag, String message, Throwable throwable)
  {
    if (enableLevel < 4) {
      return;
    }
    android.util.Log.e(tag, message, throwable);
  }
  
  public static void info(String tag, String message, Throwable throwable)
  {
    if (enableLevel < 2) {
      return;
    }
    android.util.Log.i(tag, message, throwable);
  }
  
  public static void warn(String tag, String message, Throwable throwable)
  {
    if (enableLevel < 3) {
      return;
    }
    android.util.Log.w(tag, message, throwable);
  }
}
