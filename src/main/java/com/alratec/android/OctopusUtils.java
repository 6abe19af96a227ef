/*
 * Static helpers for reading manifest meta-data, splitting argument strings joined by ";;", and
 * logging under one tag. Meta-data reads use OctopusApplication.getInstance() as the Context, so
 * they work only once that application object exists. Debug logging depends on the flag held by
 * OctopusApplication.
 */
package com.alratec.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class OctopusUtils
{
  public static final String LOG_TAG = "OctopusCore";
  /**
   * Splitting "a;;b;c" on this separator gives ["a", "b;c"].
   */
  public static final String SEPARATOR_STRINGARGS = ";;";

  private OctopusUtils()
  {
  }

  /**
   * Falls back to def only when the key is absent or the lookup fails, not when the value is an
   * empty string.
   */
  public static String getMetaDataValue(String name, String def)
  {
    String value = getMetaDataValue(name);

    return value != null ? value : def;
  }

  /**
   * Numbers and booleans come back through toString. A missing key or a failed package lookup
   * gives null.
   */
  public static String getMetaDataValue(String name)
  {
    String result = null;

    Context context = OctopusApplication.getInstance();
    PackageManager packageManager = context.getPackageManager();

    try
    {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      Object value = null;
      if(applicationInfo != null && applicationInfo.metaData != null)
      {
        value = applicationInfo.metaData.get(name);
      }

      if(value == null)
      {
        return result;
      }

      result = value.toString();
    }
    catch(PackageManager.NameNotFoundException e)
    {
      OctopusUtils.logException("Could not read the name in the manifest file. ", e);
    }

    return result;
  }

  /**
   * Each key must match the regex as a whole, as String.matches requires. Values are read with
   * Bundle.getString, which yields null for non-string values. Returns an empty map when there is
   * no meta-data, and null only when the package lookup fails.
   */
  public static Map<String, String> getMetaDataValues(String regexFilter)
  {
    // Rejects a null or empty filter before any lookup.
    if(TextUtils.isEmpty(regexFilter))
    {
      throw new IllegalArgumentException("regexFilter");
    }

    Context context = OctopusApplication.getInstance();
    PackageManager packageManager = context.getPackageManager();

    try
    {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      Bundle metaData = null;
      if(applicationInfo != null && applicationInfo.metaData != null)
      {
        metaData = applicationInfo.metaData;
      }

      Map<String, String> map = new HashMap<String, String>();
      if(metaData != null)
      {
        for(String key : metaData.keySet())
        {
          if(key.matches(regexFilter))
          {
            map.put(key, metaData.getString(key));
          }
        }
      }

      return map;
    }
    catch(PackageManager.NameNotFoundException e)
    {
      OctopusUtils.logException("Could not read the name in the manifest file. ", e);
    }

    return null;
  }

  /**
   * Null input gives null rather than an empty array.
   */
  public static String[] getStringArgs(String str)
  {
    return str != null ? str.split(SEPARATOR_STRINGARGS) : null;
  }

  /**
   * Debug messages are dropped unless debug mode is on; the other levels always log.
   */
  public static void logDebug(String msg)
  {
    if(OctopusApplication.getIsDebugMode())
    {
      Log.d(LOG_TAG, msg);
    }
  }

  public static void logInfo(String msg)
  {
    Log.i(LOG_TAG, msg);
  }

  public static void logWarning(String msg)
  {
    Log.w(LOG_TAG, msg);
  }

  public static void logError(String msg)
  {
    Log.e(LOG_TAG, msg);
  }

  /**
   * Logs with no leading message.
   */
  public static void logException(Exception e)
  {
    logException(null, e);
  }

  public static void logException(String msg, Exception e)
  {
    StringBuilder sb = new StringBuilder();
    // e must not be null; the caller's message, if any, leads its text, which is followed by one
    // stack frame per line.
    if(msg != null)
    {
      sb.append(msg);
    }
    sb.append(e.toString()).append("\n");

    StackTraceElement[] st = e.getStackTrace();
    for(int i = 0; i < st.length; ++i)
    {
      sb.append(st[i].toString()).append("\n");
    }

    Log.e(LOG_TAG, sb.toString());
  }
}
