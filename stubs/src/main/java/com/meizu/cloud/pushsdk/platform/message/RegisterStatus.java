// Stand-in for Meizu push (not served): no Meizu push service exists here, so registering gets no push id.
package com.meizu.cloud.pushsdk.platform.message;

/** A registration result: code "200" with the push id on success (none is reported here). */
public class RegisterStatus {
    private String code;
    private String pushId;

    public String getCode() {
        return code;
    }

    public String getPushId() {
        return pushId;
    }
}
