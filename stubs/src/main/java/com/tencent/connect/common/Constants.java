// Stand-in for the QQ OpenSDK (not served): QQ is never installed here, so no login or share can start.
package com.tencent.connect.common;

public final class Constants {
    /** Request code of the login activity result. */
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {}
}
