/*
 * Makes a hashtag by putting "#" in front of the app_name string resource.
 */
package com.mivevik.trumptube.utils;

import android.content.Context;

import com.mivevik.trumptube.R;

public class HashtagProvider
{
  private static String siteUrl = "http:www.mediaapp.example";
  
  public HashtagProvider() {}
  
  public static String getHashtag(Context context) { return String.format("#%s", new Object[] { context.getString(R.string.app_name) }); }
  
}
