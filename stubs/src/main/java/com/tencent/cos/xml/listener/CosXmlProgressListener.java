// Stand-in for the Tencent COS upload SDK (not served): uploads go to the API stand-in's storage when it runs,
// else fail through their listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
