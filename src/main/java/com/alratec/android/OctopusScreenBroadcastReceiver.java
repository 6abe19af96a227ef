/*
 * Broadcast receiver, registered by OctopusActivity for three screen-related actions, that
 * forwards each matching broadcast as an onScreenOn, onScreenOff or onUserPresent event on the
 * current activity. It finds the activity through the static getInstance instead of holding a
 * reference.
 */
package com.alratec.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OctopusScreenBroadcastReceiver extends BroadcastReceiver
{
  public OctopusScreenBroadcastReceiver()
  {
    super();
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Ignores the broadcast when no activity has been constructed yet.
    if(OctopusActivity.getInstance() != null)
    {
      String action = intent.getAction();

      // Exceptions thrown by event callbacks are logged instead of escaping onReceive.
      try
      {
        if(Intent.ACTION_SCREEN_ON.equals(action))
        {
          OctopusActivity.getInstance().fireEvent(OctopusActivity.EVENT_ONSCREENON, new ActivityEventArgs());
        }
        else if(Intent.ACTION_SCREEN_OFF.equals(action))
        {
          OctopusActivity.getInstance().fireEvent(OctopusActivity.EVENT_ONSCREENOFF, new ActivityEventArgs());
        }
        else if(Intent.ACTION_USER_PRESENT.equals(action))
        {
          OctopusActivity.getInstance().fireEvent(OctopusActivity.EVENT_ONUSERPRESENT, new ActivityEventArgs());
        }
      }
      catch(Exception e)
      {
        OctopusUtils.logException(e);
      }
    }
  }
}
