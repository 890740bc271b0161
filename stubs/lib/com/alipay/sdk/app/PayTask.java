// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK, a billing client (it pays through the
// Alipay app or Alipay's pages, which can't be reached here), written from the app's calls
// (app/pay/ThirdPayHelper). Billing stays in force: it answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * payV2 answers the SDK's result map {resultStatus, result, memo}: "6001" (the user left the
 * payment without paying) for every order, "4000" (the order can't be paid) for an empty order
 * string. Only a test may make it answer paid ("9000"), through {@link #answerPaidForTests}.
 */
public class PayTask {
    private static volatile boolean paidForTests = false;

    /** Test hook: true makes payV2 answer paid until it is set back to false (the default). */
    public static void answerPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Unlike the Alipay SDK, whose payV2 opens Alipay and blocks until the user finishes, this
     * answers at once and ignores isShowPayLoading.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        if (orderInfo == null || orderInfo.trim().isEmpty()) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "订单信息为空");
            answer.put("result", "");
        } else if (paidForTests) {
            answer.put("resultStatus", "9000");
            answer.put("memo", "");
            answer.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户中途取消");
            answer.put("result", "");
        }
        return answer;
    }
}
