// Stand-in for the billing SDK: no billing service is reached and nothing is charged. It answers
// unpaid; only a test's own call to setPaid(true) makes an order succeed.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
    public static final String LOG_TAG = "Purchase";
    public static final String INIT_OK = "100";
    public static final String APP_INFO_MISSING = "101";
    public static final String NOT_INITIALIZED = "102";
    public static final String NOT_PAID = "103";
    /** One of the codes the project counts as a successful order. */
    public static final String ORDER_OK = "1030000";

    private static Purchase instance;
    private static boolean paid;

    private String appId;
    private String appKey;
    private boolean initialized;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    /** For tests only: whether orders are answered as paid. */
    public static void setPaid(boolean paid) {
        Purchase.paid = paid;
    }

    public static String getReason(String code) {
        if (INIT_OK.equals(code)) {
            return code + " initialized";
        } else if (APP_INFO_MISSING.equals(code)) {
            return code + " app id or app key missing";
        } else if (NOT_INITIALIZED.equals(code)) {
            return code + " not initialized";
        } else if (NOT_PAID.equals(code)) {
            return code + " not paid";
        } else if (ORDER_OK.equals(code)) {
            return code + " paid";
        }
        return code + " unknown code";
    }

    public void setAppInfo(String appId, String appKey) {
        Log.i(LOG_TAG, "setAppInfo " + appId + " " + appKey);
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, OnPurchaseListener listener) {
        initialized = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        listener.onInitFinish(initialized ? INIT_OK : APP_INFO_MISSING);
    }

    public void order(Context context, String paycode, OnPurchaseListener listener) {
        Log.i(LOG_TAG, "order " + paycode);
        if (!initialized) {
            listener.onBillingFinish(NOT_INITIALIZED, null);
        } else if (!paid) {
            listener.onBillingFinish(NOT_PAID, null);
        } else {
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("Paycode", paycode);
            result.put("OrderId", UUID.randomUUID().toString());
            listener.onBillingFinish(ORDER_OK, result);
        }
    }
}
