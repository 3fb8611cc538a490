// Stand-in for the Tencent COS upload SDK (not served): uploads go to the API stand-in's storage when it runs,
// else fail through their listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.exception;

/** A failure on the client side, such as no network. */
public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
