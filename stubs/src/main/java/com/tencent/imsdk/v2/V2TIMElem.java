// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

/** One element of a message; further elements hang off nextElem. */
public class V2TIMElem {
    V2TIMElem nextElem;

    public V2TIMElem getNextElem() {
        return nextElem;
    }
}
