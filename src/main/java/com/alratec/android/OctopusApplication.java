/*
 * Application subclass that prepares the app when its base context is attached. It first reads the
 * debug flag from manifest meta-data, then runs the static onApplicationStartup method of each
 * class listed in the preload asset file. Afterwards it publishes onAttachBaseContext and onCreate
 * as named events through its own EventManager. The constructor records the instance statically,
 * and OctopusUtils uses that instance as the Context for every meta-data read.
 * OctopusUtils.logDebug and OctopusActivity read and set the static debug flag kept here.
 */
package com.alratec.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;
import com.alratec.android.event.EventManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OctopusApplication extends Application
{
  /**
   * Asset holding startup class names separated by semicolons.
   */
  public static final String PRELOAD_FILE_NAME = "preload";
  public static final String METADATA_KEY_STARTUPCLASSES = "octopus\\.applicationStartupClass_[0-9]+";
  /**
   * Meta-data key read once, at attach time, to set debug mode.
   */
  public static final String METADATA_KEY_DEBUGMODE = "octopus.debugMode";

  // Events
  public static final String EVENT_ONATTACHBASECONTEXT = "onAttachBaseContext";
  public static final String EVENT_ONCREATE = "onCreate";

  public static final String METHOD_APPLICATION_STARTUP = "onApplicationStartup";
  private final EventManager eventManager;

  /**
   * Static so logging code can check it without an instance. It stays false until
   * attachBaseContext reads the meta-data or setDebugMode is called.
   */
  private static boolean debugMode;
  private static OctopusApplication instance;

  /**
   * Setting instance here, before attachBaseContext, is what lets the meta-data lookup in
   * doStartupInitialization find a Context.
   */
  public OctopusApplication()
  {
    instance = this;
    eventManager = new EventManager();
  }

  public static OctopusApplication getInstance()
  {
    return instance;
  }

  public static boolean getIsDebugMode()
  {
    return debugMode;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Events
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected void attachBaseContext(Context ctx)
  {
    super.attachBaseContext(ctx);

    // Runs after super.attachBaseContext, because the meta-data and asset reads need the attached
    // context. It also runs before both events fire, so startup classes can register for
    // onAttachBaseContext and onCreate.
    this.doStartupInitialization();

    eventManager.fireEvent(EVENT_ONATTACHBASECONTEXT, new ApplicationEventArgs());
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    eventManager.fireEvent(EVENT_ONCREATE, new ApplicationEventArgs());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static void setDebugMode(boolean debugMode)
  {
    OctopusApplication.debugMode = debugMode;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // StartupClasses
  ////////////////////////////////////////////////////////////////////////////////////////////////

  private void doStartupInitialization()
  {
    // Separate try blocks keep a failed debug-flag read from stopping the startup classes.
    try
    {
      String debugModeStr = OctopusUtils.getMetaDataValue(METADATA_KEY_DEBUGMODE);
      // Only a value whose string form is exactly "1" turns debug mode on; a missing key yields
      // null and turns it off.
      debugMode = "1".equals(debugModeStr);
    }
    catch(Exception e)
    {
      OctopusUtils.logException("Error occurred while doing startup init: ", e);
    }

    try
    {
    	Log.i("test", "game doStartupInitialization application");
      this.initializeStartupClasses();
    }
    catch(Exception e)
    {
      OctopusUtils.logException("Error initialing startup classes: ", e);
    }
  }

  private void initializeStartupClasses()
  {
    // A missing asset makes getFromAssets return null, and then no startup class runs.
    String preloadContent = this.getFromAssets(PRELOAD_FILE_NAME);

    if(!TextUtils.isEmpty(preloadContent))
    {
      // Line breaks are removed, not turned into separators. "a.B;\nc.D\n" becomes "a.B;c.D" and
      // gives ["a.B", "c.D"], but "a.B\nc.D" becomes the single name "a.Bc.D".
      String[] applicationStartupClassNames = preloadContent.replace("\n", "").split(";");
      for(String applicationStartupClassName : applicationStartupClassNames)
      {
        // Skips empty pieces produced by ";;". Spaces are not trimmed, so a name with a stray
        // space fails Class.forName and is only logged.
        if(!TextUtils.isEmpty(applicationStartupClassName))
        {
          try
          {
          	Log.i("test", "game initializeStartupClasses");
            Class<?> applicationStartupClass = Class.forName(applicationStartupClassName);

            Method applicationStartupMethod = applicationStartupClass.getMethod(METHOD_APPLICATION_STARTUP);
            // Only a public, static, parameterless method can be invoked with a null target. A
            // failure inside it is printed, and the loop continues with the next name.
            applicationStartupMethod.invoke(null);
          }
          catch(ClassNotFoundException e)
          {
            OctopusUtils.logException("Activity Startup class was not found: ", e);
          }
          catch(NoSuchMethodException e)
          {
            OctopusUtils.logException("Activity Startup class does not contain a proper doStartupInitialize method: ", e);
          }
          catch(IllegalAccessException e) {
            e.printStackTrace();
          }
          catch(IllegalArgumentException e) {
            e.printStackTrace();
          }
          catch(InvocationTargetException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Returns null when the asset cannot be opened or reading fails, and logs the reading failure.
   * Otherwise it returns the whole file with a newline after every line, the last one included.
   */
  private String getFromAssets(String fileName)
  {
    String result = null;
    try
    {
      InputStreamReader inputReader = null;
      try
      {
        inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
      }
      catch(IOException e1)
      {
        return result;
      }

      BufferedReader bufReader = new BufferedReader(inputReader);

      String line = "";
      StringBuilder sb = new StringBuilder();
      while((line = bufReader.readLine()) != null)
      {
        sb.append(line).append('\n');
      }

      result = sb.toString();
      bufReader.close();
    }
    catch(Exception e)
    {
      OctopusUtils.logException("Error occurred while loading preload config file: ", e);
    }

    return result;
  }

  /**
   * Registers on the application's event manager; in this class that manager fires
   * onAttachBaseContext, onCreate, and whatever callers pass to fireEvent.
   */
  public <T extends EventArgs> void registerEventCallback(String evt, EventCallback<T> callback)
  {
    eventManager.registerEventCallback(evt, callback);
  }

  public <T extends EventArgs> void unregisterEventCallback(String evt, EventCallback<T> callback)
  {
    eventManager.unregisterEventCallback(evt, callback);
  }

  public void fireEvent(String evt, EventArgs eventArgs)
  {
    eventManager.fireEvent(evt, eventArgs);
  }
}
