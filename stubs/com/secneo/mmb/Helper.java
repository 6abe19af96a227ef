// Stand-in for the app-protection helper: it protects nothing and only logs that it ran.
package com.secneo.mmb;

import android.content.Context;
import android.util.Log;

public class Helper {
    public static void install(Context context) {
        Log.i("Helper", "install " + context.getPackageName());
    }
}
