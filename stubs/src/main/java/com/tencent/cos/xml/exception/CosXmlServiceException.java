// Stand-in for the Tencent COS upload SDK (not served): the storage server can't be reached, so every transfer
// fails through its listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.exception;

/** An error answered by the storage server (never here: the server can't be reached). */
public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
