// Stand-in for the Tencent COS upload SDK (not served): uploads go to the API stand-in's storage when it runs,
// else fail through their listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.exception;

/** An error answered by the storage server (never here: the server can't be reached). */
public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
