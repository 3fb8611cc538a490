// Stand-in for the Tencent IM SDK (V2TIM, not served): the IM server can't be reached, so login fails and every
// call that needs the server fails through its callback; no message ever arrives (see notes/stubs-sdk.md).
package com.tencent.imsdk.common;

public final class SystemUtil {
    /** Instance type of a device without a vendor push channel (this one). */
    public static final int INSTANCE_TYPE_OTHER = 0;

    private SystemUtil() {}

    public static int getInstanceType() {
        return INSTANCE_TYPE_OTHER;
    }
}
