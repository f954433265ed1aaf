// Stand-in for Alipay SDK (served as 15.8.40, replaced because it needs the Alipay app or Alipay's
// servers): no payment service here, so every payment answers "6001" (user cancelled) with a memo
// saying so. Only a test may set another result with setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sTestResult;

    public PayTask(Activity activity) {
    }

    // For tests: the result every later payV2 returns; null restores the unpaid answer.
    public static synchronized void setTestResult(Map<String, String> result) {
        sTestResult = result == null ? null : new HashMap<String, String>(result);
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (sTestResult != null) {
                return new HashMap<String, String>(sTestResult);
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "no Alipay payment service available here");
        return result;
    }
}
