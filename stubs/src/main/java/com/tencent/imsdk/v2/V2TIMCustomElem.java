// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    private final byte[] data;
    private final String description;
    private final byte[] extension;

    V2TIMCustomElem(byte[] data, String description, byte[] extension) {
        this.data = data;
        this.description = description;
        this.extension = extension;
    }

    public byte[] getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getExtension() {
        return extension;
    }
}
