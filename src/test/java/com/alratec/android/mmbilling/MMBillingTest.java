/*
 * Tests that billing starts with the activity, that order results reach the Unity object named by
 * init as "true;paycode" or "false;", that a repeated order id is reported once, and that query
 * and unsubscribe results are printed to standard output. The Purchase stub answers unpaid unless
 * setPaid(true) is called, and the Unity stub logs each message, which unityMessages counts.
 */
package com.alratec.android.mmbilling;

import static com.alratec.android.OctopusTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alratec.android.OctopusActivity;
import com.alratec.android.OctopusUtils;
import com.unity3d.player.UnityPlayer;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MMBillingTest {
    /**
     * Builds the detail map a listener receives, holding the keys whose values the printed and
     * sent results carry.
     */
    private static HashMap<String, Object> result(String leftDay, String orderId, String paycode) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("LeftDay", leftDay);
        result.put("OrderId", orderId);
        result.put("Paycode", paycode);
        return result;
    }

    /**
     * Counts log lines equal to msg, so a message sent twice gives 2 rather than true.
     */
    private static int unityMessages(String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void billingSetsUpOnStartAndOnRequest() {
        Robolectric.buildActivity(OctopusActivity.class).setup();
        // setup() alone must install the helper, hand the app id and key to Purchase and finish
        // init with INIT_OK; the manifest value "__300000000001__" reaches setAppInfo without its
        // underscores.
        assertTrue(logged("Helper", "install com.zaldavia.demo"));
        assertTrue(logged(Purchase.LOG_TAG, "setAppInfo 300000000001 1A2B3C4D5E6F7A8B"));
        assertTrue(logged(OctopusUtils.LOG_TAG, "Init finish, status code = " + Purchase.INIT_OK));

        // With the log cleared, the second setAppInfo line can only come from initMMBilling
        // itself.
        ShadowLog.clear();
        MMBilling.initMMBilling();
        assertTrue(logged(Purchase.LOG_TAG, "setAppInfo 300000000001 1A2B3C4D5E6F7A8B"));
    }

    @Test
    public void orderResultsReachTheUnityObject() {
        Robolectric.buildActivity(OctopusActivity.class).setup();
        MMBilling.init("Shop");

        MMBilling.order("P1");
        // Unpaid gives "false;" with an empty paycode, and the reason text is logged as well.
        assertEquals(1, unityMessages("Shop.OnBillingFinish(false;)"));
        assertTrue(logged(OctopusUtils.LOG_TAG, "订购结果：" + Purchase.getReason(Purchase.NOT_PAID)));

        Purchase.setPaid(true);
        try {
            MMBilling.order("P2");
        } finally {
            // paid is static, so it is reset in finally and later tests see unpaid orders again.
            Purchase.setPaid(false);
        }
        assertEquals(1, unityMessages("Shop.OnBillingFinish(true;P2)"));
    }

    @Test
    public void anOrderIdIsReportedOnce() {
        Robolectric.buildActivity(OctopusActivity.class).setup();
        MMBilling.init("Shop");
        IapListener listener = new IapListener();

        listener.onBillingFinish("1090003", result(null, "O-1", "P3"));
        // Two results share OrderId "O-1", but only one Unity message may follow, so the second
        // report for that order id is dropped.
        listener.onBillingFinish("1020000", result(null, "O-1", "P3"));

        assertEquals(1, unityMessages("Shop.OnBillingFinish(true;P3)"));
    }

    @Test
    public void queryAndUnsubscribeResultsArePrinted() {
        IapListener listener = new IapListener();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // A blank LeftDay still prints the order id and paycode; a null map prints the reason;
            // each result is one line ending in a newline.
            listener.onQueryFinish("1050000", result(" ", "O-9", "P9"));
            listener.onQueryFinish(Purchase.NOT_PAID, null);
            listener.onUnsubscribeFinish(Purchase.NOT_PAID);
        } finally {
            System.setOut(stdout);
        }

        String reason = Purchase.getReason(Purchase.NOT_PAID);
        assertEquals("查询成功,该商品已购买,OrderID ： O-9,Paycode:P9\n查询结果：" + reason + "\n退订结果：" + reason + "\n",
                out.toString(StandardCharsets.UTF_8));
    }
}
