// Stand-in for Umeng one-key login (umverify, not served): no carrier network or SIM can be reached here, so
// every check, pre-fetch and token request fails through the listeners (codes in notes/stubs-sdk.md).
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
