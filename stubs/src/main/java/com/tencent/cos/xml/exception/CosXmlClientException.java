// Stand-in for the Tencent COS upload SDK (not served): the storage server can't be reached, so every transfer
// fails through its listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.exception;

/** A failure on the client side, such as no network. */
public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
