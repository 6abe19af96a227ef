/*
 * Drives the demo end to end: starts the activity, binds billing replies to the Unity object
 * "Shop", orders two paycodes and prints what the Unity player received.
 */
package com.zaldavia.demo;

import com.alratec.android.OctopusActivity;
import com.alratec.android.mmbilling.MMBilling;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity game's part under Robolectric, which creates the application from the
 * manifest. Run by the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
  @Test
  public void run()
  {
    Robolectric.buildActivity(OctopusActivity.class).setup();

    MMBilling.init("Shop");
    MMBilling.order("30000000000101");
    MMBilling.order("30000000000102");

    // Paid is never set here, so the billing stub answers both orders unpaid.
    for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG))
    {
      System.out.println("Unity received: " + item.msg);
    }
  }
}
