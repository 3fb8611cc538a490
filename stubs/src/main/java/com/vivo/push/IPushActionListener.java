// Stand-in for vivo push (not served): no vivo push service exists here, so push can't be turned on and no
// registration id is issued.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 means success. */
    void onStateChanged(int state);
}
