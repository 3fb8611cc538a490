// Stand-in for Umeng one-key login (umverify, not served): no carrier network or SIM can be reached here, so
// every check, pre-fetch and token request fails through the listeners (codes in notes/stubs-sdk.md).
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A token result, read from the JSON a token listener receives ({"code","msg","token"}). */
public class UMTokenRet {
    private String code;
    private String msg;
    private String token;

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        UMTokenRet ret = new UMTokenRet();
        ret.code = obj.optString("code");
        ret.msg = obj.optString("msg");
        ret.token = obj.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
