/*
 * Robolectric tests of the application, activity and utility classes: startup flags and code read
 * from the test manifest, lifecycle and screen events forwarded to registered callbacks, callback
 * registration rules and null checks, Unity messages handed to the UI thread, manifest meta-data
 * helpers and debug-gated logging. Most checks work by reading ShadowLog through logged, or by
 * having recorder callbacks append names to a list so that order and count can be asserted. The
 * debug flag is set through OctopusActivity but read by OctopusUtils, so the two share that state.
 */
package com.alratec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OctopusTest
{
  /**
   * Matches msg as a substring of any line logged under tag, so callers can check part of a line
   * without knowing the whole text.
   */
  public static boolean logged(String tag, String msg)
  {
    for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
    {
      if(item.msg.contains(msg))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The callback ignores its argument and only appends evt to fired, so the list keeps the order
   * in which events fired.
   */
  private static ActivityEventCallback recorder(final List<String> fired, final String evt)
  {
    return new ActivityEventCallback()
    {
      @Override
      public void invoke(ActivityEventArgs arg)
      {
        fired.add(evt);
      }
    };
  }

  @Test
  public void applicationStartReadsDebugFlagAndRunsPreloadClasses()
  {
    // The debug meta-data in the test manifest must read as on, and code run at attachBaseContext
    // and at onCreate must each have logged under the tag "test".
    assertTrue(OctopusApplication.getIsDebugMode());
    assertTrue(logged("test", "onApplicationStartup onAttachBaseContext"));
    assertTrue(logged("test", "onApplicationStartup onCreate"));
  }

  @Test
  public void lifecycleFiresSameNamedEvents()
  {
    ActivityController<OctopusActivity> controller = Robolectric.buildActivity(OctopusActivity.class);
    List<String> fired = new ArrayList<String>();
    String[] events = { OctopusActivity.EVENT_ONCREATE, OctopusActivity.EVENT_ONSTART, OctopusActivity.EVENT_ONRESUME,
        OctopusActivity.EVENT_ONPAUSE, OctopusActivity.EVENT_ONSTOP, OctopusActivity.EVENT_ONRESTART, OctopusActivity.EVENT_ONDESTROY };
    for(String evt : events)
    {
      // Callbacks go on the controller's activity before create(), so the very first event is
      // already heard.
      controller.get().registerEventCallback(evt, recorder(fired, evt));
    }

    controller.create().start().resume().pause().stop().restart().destroy();

    // restart() runs onRestart and then onStart again, so seven controller calls give eight
    // events, with onStart listed twice.
    assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onDestroy"), fired);
  }

  @Test
  public void screenBroadcastsBecomeActivityEventsUntilDestroy()
  {
    ActivityController<OctopusActivity> controller = Robolectric.buildActivity(OctopusActivity.class).setup();
    List<String> fired = new ArrayList<String>();
    controller.get().registerEventCallback(OctopusActivity.EVENT_ONSCREENOFF, recorder(fired, "off"));
    controller.get().registerEventCallback(OctopusActivity.EVENT_ONUSERPRESENT, recorder(fired, "present"));

    OctopusApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    OctopusApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    // Broadcasts are delivered on the main looper, so idle() must run before the list is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("off", "present"), fired);

    controller.pause().stop().destroy();
    OctopusApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
    // After destroy the activity's receiver no longer hears the application, so the later
    // screen-off broadcast adds nothing and the count stays at 2.
    assertEquals(2, fired.size());
  }

  @Test
  public void callbacksRegisterOnceAndSurviveAThrowingNeighbour()
  {
    OctopusApplication app = OctopusApplication.getInstance();
    final List<ApplicationEventArgs> got = new ArrayList<ApplicationEventArgs>();
    ApplicationEventCallback thrower = new ApplicationEventCallback()
    {
      @Override
      public void invoke(ApplicationEventArgs arg)
      {
        throw new IllegalStateException("callback failed");
      }
    };
    ApplicationEventCallback counter = new ApplicationEventCallback()
    {
      @Override
      public void invoke(ApplicationEventArgs arg)
      {
        got.add(arg);
      }
    };
    // counter is registered twice but fires once, so a duplicate registration is dropped; thrower
    // is registered first, and its exception is logged under OctopusUtils.LOG_TAG without stopping
    // counter from running.
    app.registerEventCallback("custom", thrower);
    app.registerEventCallback("custom", counter);
    app.registerEventCallback("custom", counter);

    ApplicationEventArgs args = new ApplicationEventArgs();
    app.fireEvent("custom", args);
    assertEquals(List.of(args), got);
    assertTrue(logged(OctopusUtils.LOG_TAG, "callback failed"));

    // Once counter is unregistered, firing again leaves got at one entry, while thrower still runs
    // and only logs.
    app.unregisterEventCallback("custom", counter);
    app.fireEvent("custom", args);
    assertEquals(1, got.size());
  }

  @Test
  public void eventApiRejectsNulls()
  {
    final OctopusApplication app = OctopusApplication.getInstance();
    final ApplicationEventCallback callback = new ApplicationEventCallback()
    {
      @Override
      public void invoke(ApplicationEventArgs arg)
      {
      }
    };
    // A null event name, callback or args must throw NullPointerException rather than be ignored.
    assertThrows(NullPointerException.class, () -> app.registerEventCallback(null, callback));
    assertThrows(NullPointerException.class, () -> app.registerEventCallback("custom", null));
    assertThrows(NullPointerException.class, () -> app.unregisterEventCallback("custom", null));
    assertThrows(NullPointerException.class, () -> app.fireEvent(null, new ApplicationEventArgs()));
    assertThrows(NullPointerException.class, () -> app.fireEvent("custom", null));
  }

  @Test
  public void unityMessageReachesUnityOnTheUiThread() throws InterruptedException
  {
    final OctopusActivity activity = Robolectric.buildActivity(OctopusActivity.class).setup().get();
    // init names the Unity object "Player" that sendUnityMessage addresses.
    OctopusActivity.init("Player");

    Thread background = new Thread(() -> activity.sendUnityMessage("OnReady", "a;;b"));
    background.start();
    background.join();
    // The call came from a background thread and is queued for the UI thread, so nothing reaches
    // Unity until the main looper is idled; the args "a;;b" arrive unchanged.
    assertFalse(logged(UnityPlayer.LOG_TAG, "Player.OnReady(a;;b)"));

    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(logged(UnityPlayer.LOG_TAG, "Player.OnReady(a;;b)"));
  }

  @Test
  public void metaDataHelpersReadTheManifest()
  {
    // Values come from meta-data entries in the test manifest; a missing key gives null, or the
    // given default in the two-argument form.
    assertEquals("__300000000001__", OctopusUtils.getMetaDataValue("MMBILLING_APPID"));
    assertEquals("1", OctopusUtils.getMetaDataValue(OctopusApplication.METADATA_KEY_DEBUGMODE));
    assertNull(OctopusUtils.getMetaDataValue("missing"));
    assertEquals("fallback", OctopusUtils.getMetaDataValue("missing", "fallback"));

    // The argument is a regular expression on keys: "octopus\\..*" matches two entries, the debug
    // key does not match and so is absent, and an empty pattern throws IllegalArgumentException.
    Map<String, String> values = OctopusUtils.getMetaDataValues("octopus\\..*");
    assertEquals(2, values.size());
    assertEquals("com.alratec.android.mmbilling.MMBilling", values.get("octopus.activityStartupClass_1"));
    assertNull(values.get(OctopusApplication.METADATA_KEY_DEBUGMODE));
    assertThrows(IllegalArgumentException.class, () -> OctopusUtils.getMetaDataValues(""));

    // Args split on a double semicolon from the left: "a;;;b;;" gives "a" then ";b", the trailing
    // ";;" adds no empty element, and null in gives null out.
    assertArrayEquals(new String[] { "a", ";b" }, OctopusUtils.getStringArgs("a;;;b;;"));
    assertNull(OctopusUtils.getStringArgs(null));
  }

  @Test
  public void debugModeGatesDebugLogging()
  {
    // logDebug checks the flag at each call, so a line logged while it is off never appears, even
    // after it is turned back on.
    OctopusActivity.setDebugMode(false);
    OctopusUtils.logDebug("hidden line");
    OctopusActivity.setDebugMode(true);
    OctopusUtils.logDebug("shown line");

    assertFalse(logged(OctopusUtils.LOG_TAG, "hidden line"));
    assertTrue(logged(OctopusUtils.LOG_TAG, "shown line"));
  }
}
