/*
 * Unity player activity that republishes its lifecycle callbacks as named events through a private
 * EventManager, so other code can subscribe by event name. It also republishes screen-on,
 * screen-off and user-present broadcasts the same way. At construction it stores itself as the
 * static instance, then runs the static onActivityStartup method of each class named in manifest
 * meta-data whose key matches the startup-class pattern. Messages to Unity go through
 * sendUnityMessage, which posts UnitySendMessage onto the UI thread. The two-argument form targets
 * the game object name stored by init, so init must run first for it to reach a named object.
 */
package com.alratec.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;
import com.alratec.android.event.EventManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class OctopusActivity extends UnityPlayerActivity
{
  /**
   * Regular expression matched against whole meta-data key names: "octopus.activityStartupClass_1"
   * matches, while "octopus.activityStartupClass_" does not, since at least one digit is required.
   */
  public static final String METADATA_KEY_STARTUPCLASSES = "octopus\\.activityStartupClass_[0-9]+";

  // Events
  public static final String EVENT_ONCREATE = "onCreate";
  public static final String EVENT_ONRESTART = "onRestart";
  public static final String EVENT_ONSTART = "onStart";
  public static final String EVENT_ONRESUME = "onResume";
  public static final String EVENT_ONPAUSE = "onPause";
  public static final String EVENT_ONSTOP = "onStop";
  public static final String EVENT_ONDESTROY = "onDestroy";
  public static final String EVENT_ONSCREENON = "onScreenOn";
  public static final String EVENT_ONSCREENOFF = "onScreenOff";
  public static final String EVENT_ONUSERPRESENT = "onUserPresent";

  /**
   * Name of the public, static, parameterless method looked up on each startup class through
   * reflection.
   */
  public static final String METHOD_ACTIVITY_STARTUP = "onActivityStartup";
  private final EventManager eventManager;
  /**
   * Created with the activity so the same receiver object can be registered in onCreate and
   * unregistered in onDestroy.
   */
  private final OctopusScreenBroadcastReceiver screenBroadcastReceiver = new OctopusScreenBroadcastReceiver();

  /**
   * Only the constructor writes this, so it keeps pointing at the last constructed activity, even
   * after onDestroy.
   */
  private static OctopusActivity instance;
  /**
   * Shared by all instances and null until init is called.
   */
  private static String unityGameObjectName;

  /**
   * instance and eventManager are assigned before the startup classes run, so those classes can
   * already reach this object through getInstance and register callbacks before onCreate fires.
   */
  public OctopusActivity()
  {
    OctopusUtils.logDebug("Initializing OctopusActivity");

    instance = this;
    eventManager = new EventManager();

    this.doStartupInitialization();
  }

  public static void init(String unityGameObjectName)
  {
    OctopusUtils.logDebug("OctopusActivity: init");
    OctopusActivity.unityGameObjectName = unityGameObjectName;
  }

  public static OctopusActivity getInstance()
  {
    return instance;
  }

  public static boolean getIsDebugMode()
  {
    return OctopusApplication.getIsDebugMode();
  }

  public static void setDebugMode(boolean debugMode)
  {
    OctopusApplication.setDebugMode(debugMode);
  }

  /**
   * Uses the name stored by init; if init has not run, Unity is given a null game object name.
   */
  public void sendUnityMessage(final String method, final String args)
  {
    this.sendUnityMessage(unityGameObjectName, method, args);
  }

  /**
   * The parameters are final because the anonymous Runnable captures them. The message is
   * delivered later on the UI thread, so this method can return before Unity receives it.
   */
  public void sendUnityMessage(final String gameObject, final String method, final String args)
  {
    OctopusUtils.logDebug("OctopusActivity: sendUnityMessage");

    // Send the Unity message on the UI thread
    this.runOnUiThread(new Runnable()
    {
      public void run()
      {
        UnityPlayer.UnitySendMessage(gameObject, method, args);
      }
    });
  }

  /**
   * Forwards to this activity's own EventManager, which is separate from the one in
   * OctopusApplication, so a callback registered here sees only events fired on the activity.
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

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Events
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // One filter covers all three actions that the screen receiver tells apart.
    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenFilter.addAction(Intent.ACTION_USER_PRESENT);
    this.registerReceiver(screenBroadcastReceiver, screenFilter);

    // Each lifecycle event fires after the superclass call returns, with a fresh, empty argument
    // object.
    eventManager.fireEvent(EVENT_ONCREATE, new ActivityEventArgs());
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    eventManager.fireEvent(EVENT_ONSTART, new ActivityEventArgs());
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    eventManager.fireEvent(EVENT_ONRESUME, new ActivityEventArgs());
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    eventManager.fireEvent(EVENT_ONPAUSE, new ActivityEventArgs());
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    eventManager.fireEvent(EVENT_ONSTOP, new ActivityEventArgs());
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    eventManager.fireEvent(EVENT_ONRESTART, new ActivityEventArgs());
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // Pairs with the registration in onCreate, so screen broadcasts stop reaching this activity.
    // Listeners still get the onDestroy event after that.
    this.unregisterReceiver(screenBroadcastReceiver);

    eventManager.fireEvent(EVENT_ONDESTROY, new ActivityEventArgs());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // StartupClasses
  ////////////////////////////////////////////////////////////////////////////////////////////////

  private void doStartupInitialization()
  {
    // Any exception escaping the startup loop is logged so that constructing the activity does not
    // fail. For example, a null OctopusApplication instance makes the meta-data read throw, and
    // then no startup class runs.
    try
    {
    	Log.i("test", "game doStartupInitialization activity");
      this.initializeStartupClasses();
    }
    catch(Exception e)
    {
      OctopusUtils.logException("Error initialing startup classes: ", e);
    }
  }

  private void initializeStartupClasses()
  {
    // The map is a HashMap, so the order in which startup classes run is not defined. A null
    // result means the package lookup failed.
    Map<String, String> activityStartupClasses = OctopusUtils.getMetaDataValues(METADATA_KEY_STARTUPCLASSES);

    if(activityStartupClasses != null)
    {
      for(Map.Entry<String, String> kv : activityStartupClasses.entrySet())
      {
        String activityStartupClassName = kv.getValue();

        // Skips keys whose value is empty, or non-string so that Bundle.getString gave null.
        if(!TextUtils.isEmpty(activityStartupClassName))
        {
          try
          {
          	Log.i("test", "game initializeStartupClasses");
            Class<?> activityStartupClass = Class.forName(activityStartupClassName);

            Method activityStartupMethod = activityStartupClass.getMethod(METHOD_ACTIVITY_STARTUP);
            // A null target works only for static methods. An exception thrown inside the startup
            // method arrives as InvocationTargetException and is printed, and the loop moves on to
            // the next class.
            activityStartupMethod.invoke(null);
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
}
