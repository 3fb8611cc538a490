// Stand-in for Umeng one-key login (umverify, not served): no carrier network or SIM can be reached here, so
// every check, pre-fetch and token request fails through the listeners (codes in notes/stubs-sdk.md).
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class UMVerifyHelper {
    /** The code every failure here carries: one-key login is not available on this device. */
    public static final String CODE_UNAVAILABLE = "600008";
    private static final String MSG_UNAVAILABLE = "one-key login is not available: no carrier network";

    private final Handler main = new Handler(Looper.getMainLooper());
    private UMTokenResultListener authListener;
    private UMAuthUIControlClickListener uiClickListener;
    private final List<UMAuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private UMAuthUIConfig uiConfig;
    private String sdkInfo;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.authListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void closeAuthPageReturnBack(boolean close) {}

    public void setAuthPageUseDayLight(boolean use) {}

    public void setAuthListener(UMTokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {}

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    /** The environment check fails: the auth listener gets onTokenFailed. */
    public void checkEnvAvailable(int type) {
        failToken();
    }

    /** The number can't be pre-fetched. */
    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener listener) {
        if (listener == null) return;
        main.post(() -> listener.onTokenFailed(CODE_UNAVAILABLE, MSG_UNAVAILABLE));
    }

    /** The login page can't be opened: the auth listener gets onTokenFailed, no page shows. */
    public void getLoginToken(Context context, int timeout) {
        failToken();
    }

    public String getVerifyId(Context context) {
        return "";
    }

    public void hideLoginLoading() {}

    public void quitLoginPage() {}

    private void failToken() {
        final UMTokenResultListener listener = authListener;
        if (listener == null) return;
        final String json;
        try {
            json = new JSONObject().put("code", CODE_UNAVAILABLE).put("msg", MSG_UNAVAILABLE).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onTokenFailed(json));
    }
}
