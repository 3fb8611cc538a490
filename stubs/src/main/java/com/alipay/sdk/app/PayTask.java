// Stand-in for the Alipay SDK (not served): Alipay can't be reached here, so a payment never succeeds.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** resultStatus of a payment that could not be made ("9000" would be paid). */
    public static final String STATUS_NOT_PAID = "4000";

    public PayTask(Activity activity) {}

    /**
     * Blocks like the real call (the app runs it on a worker thread) and returns the result map:
     * always not paid, since no Alipay client or cashier server is reachable.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_NOT_PAID);
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }

    /** No page can be handed to Alipay here: the URL is not taken, the caller loads it itself. */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }
}
