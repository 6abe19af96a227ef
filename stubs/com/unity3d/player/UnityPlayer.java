// Stand-in for the Unity engine's player: no engine runs here, so each message is logged under the
// tag "Unity" as "gameObject.method(args)", where a run can see what reached Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String args) {
        Log.i(LOG_TAG, gameObject + "." + method + "(" + args + ")");
    }
}
