/*
 * Connects the purchase SDK to the app lifecycle and to Unity through static state. Callbacks
 * registered at application and activity startup install a helper and run initialisation.
 * Initialisation reads the app id and key from metadata, creates the shared Purchase instance and
 * an IapListener, and keeps both in static fields. order uses those fields on the UI thread.
 * IapListener reports back through onBillingResult, which forwards to the Unity object named by
 * init, and through saveOrderInfo and getOrderInfo, which keep a static map of handled order ids.
 */
package com.alratec.android.mmbilling;

import android.util.Log;

import com.alratec.android.ActivityEventArgs;
import com.alratec.android.ActivityEventCallback;
import com.alratec.android.ApplicationEventArgs;
import com.alratec.android.ApplicationEventCallback;
import com.alratec.android.OctopusActivity;
import com.alratec.android.OctopusApplication;
import com.alratec.android.OctopusUtils;
import com.secneo.mmb.Helper;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.Purchase;

public class MMBilling {
    public static final String METADATA_APPID = "MMBILLING_APPID";
    public static final String METADATA_APPKEY = "MMBILLING_APPKEY";
    public static final String METADATA_HWAPPID = "MMBILLING_HWAPPID";
    public static final String METADATA_HWAPPKEY = "MMBILLING_HWAPPKEY";

    /**
     * Both are set only by internalInitMMBilling, and order relies on them, so initialisation must
     * have run first.
     */
    private static Purchase purchase;
    private static IapListener iapListener;
    private static String unityGameObjectName;
    /**
     * Maps an order id to its result text, held only in memory; IapListener uses it to drop repeat
     * callbacks for the same order.
     */
    private static Map<String, String> orderInfos = new HashMap<String, String>();

    public static void onApplicationStartup() {
        // Runs when the application attaches its base context, which Android does before onCreate,
        // to install the helper.
        OctopusApplication.getInstance().registerEventCallback("onAttachBaseContext", new ApplicationEventCallback() {
            @Override
            public void invoke(ApplicationEventArgs arg) {
                Log.i("test", "onApplicationStartup onAttachBaseContext");
                Helper.install(OctopusApplication.getInstance());
            }
        });
        OctopusApplication.getInstance().registerEventCallback("onCreate", new ApplicationEventCallback() {
            @Override
            public void invoke(ApplicationEventArgs arg) {
                Log.i("test", "onApplicationStartup onCreate");
            }
        });
    }

    public static void onActivityStartup() {
        // Initialises billing once the activity is created, so order can be used after that point.
        OctopusActivity.getInstance().registerEventCallback("onCreate", new ActivityEventCallback() {
            @Override
            public void invoke(ActivityEventArgs arg) {
                Log.i("test", "game onActivityStartup internalInitMMBilling");
                internalInitMMBilling();
            }
        });
    }

    // Sets the Unity game object that receives billing results
    public static void init(String unityGameObjectName) {
        MMBilling.unityGameObjectName = unityGameObjectName;
    }

    public static void initMMBilling() {
        // Runs the MMBilling init on the Activity UI thread
        OctopusActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internalInitMMBilling();
            }
        });
    }

    public static void onBillingResult(boolean success, String paycode) {
        if (unityGameObjectName != null) {
            // The message body is "success;paycode". For example, true with "P1" gives "true;P1",
            // and a null paycode gives "true;". Nothing is sent until init has named a game
            // object.
            OctopusActivity.getInstance().sendUnityMessage(unityGameObjectName, "OnBillingFinish", String.format("%s;%s", String.valueOf(success), paycode == null ? "" : paycode));
        }
    }

    public static void order(final String paycode) {
        // Runs the purchase on the Activity UI thread
        OctopusActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If initialisation has not run, purchase is null here; the exception is only
                    // printed, and no result goes to Unity.
                    purchase.order(OctopusActivity.getInstance(), paycode, iapListener);
                }
                catch(Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public static void saveOrderInfo(String orderId, String info) {
        // Overwrites any earlier entry for the same id.
        orderInfos.put(orderId, info);
    }

    public static String getOrderInfo(String orderId) {
        return orderInfos.get(orderId);
    }

    private static void internalInitMMBilling() {
        // Every "__" pair is removed from the metadata value; for example, "__12345" becomes
        // "12345".
        String appId = OctopusUtils.getMetaDataValue(METADATA_APPID).replace("__", "");
        String appKey = OctopusUtils.getMetaDataValue(METADATA_APPKEY).replace("__", "");
        Log.i("test", "internalInitMMBilling");
        OctopusUtils.logDebug("MMBilling: AppId = " + appId);

        try {
            OctopusUtils.logDebug("MMBilling: Initing...1");
            purchase = Purchase.getInstance();
            OctopusUtils.logDebug("MMBilling: Initing...2");
            purchase.setAppInfo(appId, appKey);
            IapListener listener = new IapListener();
            OctopusUtils.logDebug("MMBilling: Initing...3");
            purchase.init(OctopusActivity.getInstance(), listener);
            // Assigned only after purchase.init returns, so if init throws, iapListener keeps its
            // old value while purchase may already be set.
            MMBilling.iapListener = listener;
            OctopusUtils.logDebug("MMBilling: Initing...4");
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }
}
