// Stand-in for Umeng one-key login (umverify, not served): no carrier network or SIM can be reached here, so
// every check, pre-fetch and token request fails through the listeners (codes in notes/stubs-sdk.md).
package com.umeng.umverify.view;

import android.view.View;

/** Receives the custom layout of the login page once it is inflated. */
public abstract class UMAbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
