// Stand-in for the Tencent COS upload SDK (not served): the storage server can't be reached, so every transfer
// fails through its listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
