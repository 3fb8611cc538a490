// Stand-in for the Tencent COS upload SDK (not served): uploads go to the API stand-in's storage when it runs,
// else fail through their listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.model;

/** The result of a finished request: where the uploaded object is. */
public class CosXmlResult {
    public String accessUrl;
}
