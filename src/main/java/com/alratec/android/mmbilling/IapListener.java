/*
 * Turns purchase SDK callbacks into log output and, for billing, into one success-or-failure
 * report to MMBilling. On success, order details come from the details map, and the order id is
 * checked against MMBilling's in-memory order record and then added to it, so a repeated callback
 * for the same order never reaches Unity. Query and unsubscribe results are only printed.
 */
package com.alratec.android.mmbilling;

import com.alratec.android.OctopusUtils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IapListener implements OnPurchaseListener {

    @Override
    public void onAfterApply() {
    }

    @Override
    public void onAfterDownload() {
    }

    @Override
    public void onBeforeApply() {
    }

    @Override
    public void onBeforeDownload() {
    }

    @Override
    public void onInitFinish(String code) {
        OctopusUtils.logDebug("Init finish, status code = " + code);
    }

    @Override
    public void onBillingFinish(String code, HashMap<String, Object> details) {
        OctopusUtils.logDebug("billing finish, status code = " + code);
        String paycode = null;
        String result = "订购结果：";
        boolean isSucceed = false;
        // Any of these three codes counts as a successful purchase; every other code is a failure
        // whose reason text comes from Purchase.getReason.
        if ("1030000".equalsIgnoreCase(code) || "1020000".equalsIgnoreCase(code) || "1090003".equalsIgnoreCase(code)) {
            result = result + "订购成功";
            if(details != null){
                String OrderID = (String) details.get("OrderId");
                result = result + ", orderID: " + OrderID;
                String LeftDay = (String)details.get("LeftDay");
                result = result + ", leftday: " + LeftDay;
                // paycode stays null when details is null, and onBillingResult then sends an empty
                // paycode.
                paycode = (String)details.get("Paycode");
                result = result + ", paycode: " + paycode;
                String TradeID = (String)details.get("TradeID");
                result = result + ", tradeID: " + TradeID;
                String OrderType = (String)details.get("OrderType");
                result = result + ", ordertype: " + OrderType;
                // Blank or missing order ids skip the duplicate check and are not recorded, so
                // such callbacks are always forwarded.
                if(OrderID != null && OrderID.trim().length() != 0) {
                    if(MMBilling.getOrderInfo(OrderID) != null)
                    {
                        OctopusUtils.logDebug("Payment with the same order id already processed. Skipping...");
                        // Returning here skips onBillingResult, so Unity hears about an order id
                        // only the first time the map sees it.
                        return;
                    }
                    MMBilling.saveOrderInfo(OrderID, result);
                }
            }
            // Set even when details is null, which gives Unity the message "true;" with an empty
            // paycode.
            isSucceed = true;
        } else {
            result = result + Purchase.getReason(code);
        }

        OctopusUtils.logDebug(result);
        // Both paths end here; for example, a failure code sends success false with a null
        // paycode, which reaches Unity as "false;".
        MMBilling.onBillingResult(isSucceed, paycode);
    }

    @Override
    public void onQueryFinish(String code, HashMap<String, Object> details) {
        OctopusUtils.logDebug("license finish, status code = " + code);
        String result = "查询成功,该商品已购买";
        // Any other code replaces the message with the SDK's reason text, and details are read
        // only for this code.
        if (!"1050000".equals(code)) {
            result = "查询结果：" + Purchase.getReason(code);
        }else if (details != null) {
            String LeftDay = (String)details.get("LeftDay");
            if(LeftDay != null && LeftDay.trim().length() != 0 ) {
                result = result + ",剩余时间 ： "+ LeftDay;
            }

            String OrderID = (String)details.get("OrderId");
            if(OrderID != null && OrderID.trim().length() != 0 ) {
                result = result + ",OrderID ： "+ OrderID;
            }
            String Paycode = (String)details.get("Paycode");
            if(Paycode != null && Paycode.trim().length() != 0 ) {
                result = result + ",Paycode:"+ Paycode;
            }
        }
        // Query results go only to standard output, not to MMBilling or Unity.
        System.out.println(result);
    }

    @Override
    public void onUnsubscribeFinish(String code) {
        //取消订购
        String result="退订结果："+Purchase.getReason(code);
        System.out.println(result);
    }

}
