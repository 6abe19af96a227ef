// Stand-in for the billing SDK's listener interface: the callbacks the project implements.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onInitFinish(String code);

    void onBillingFinish(String code, HashMap<String, Object> details);

    void onQueryFinish(String code, HashMap<String, Object> details);

    void onUnsubscribeFinish(String code);
}
