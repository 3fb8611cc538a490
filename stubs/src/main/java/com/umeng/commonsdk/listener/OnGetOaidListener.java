// Stand-in for Umeng analytics (not served): events and profiles are dropped, since no analytics server can be
// reached; the device has no OAID provider.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
