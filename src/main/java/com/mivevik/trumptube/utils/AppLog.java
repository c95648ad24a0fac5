/*
 * Builds log tags that start with "avd_" and are capped in length, and passes messages at each
 * level straight to android.util.Log under the tag the caller gives.
 */
package com.mivevik.trumptube.utils;

import android.util.Log;

public class AppLog
{
  private static final String tag = tagFor(AppLog.class);
  private static final int prefixLength = "avd_".length();
  
  public AppLog() {}
  
  public static String withPrefix(String suffix)
  {
    // Android limits log tags to 23 characters. A suffix longer than 19 is cut to 18, so a
    // 25-character class name gives a 22-character tag.
    if (suffix.length() > 23 - prefixLength) {
      return "avd_" + suffix.substring(0, 23 - prefixLength - 1);
    }
    return "avd_" + suffix;
  }
  
  public static String tagFor(Class c)
  {
    return withPrefix(c.getSimpleName());
  }
  
  public static void info(String tag, String string)
  {
    Log.i(tag, string);
  }
  
  public static void info(String tag, String string, Throwable t)
  {
    Log.i(tag, string, t);
  }
  
  public static void debug(String tag, String string)
  {
    Log.d(tag, string);
  }
  
  public static void warn(String tag, String string)
  {
    Log.w(tag, string);
  }
  
  public static void error(String tag, String string) {
    Log.e(tag, string);
  }
  
  public static void error(String tag, String string, Throwable t) {
    Log.e(tag, string, t);
  }
}
