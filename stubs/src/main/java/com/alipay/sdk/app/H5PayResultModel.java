// Stand-in for the Alipay SDK (not served): Alipay can't be reached here, so a payment never succeeds.
package com.alipay.sdk.app;

/** Outcome of a payment started from a web page: resultCode "9000" means paid. */
public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
