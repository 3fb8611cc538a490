// Stand-in for the Tencent COS upload SDK (not served): the storage server can't be reached, so every transfer
// fails through its listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import java.io.File;

/**
 * One upload. Listeners set right after the task is created still hear the outcome, which is posted
 * to the main thread: the credentials are fetched (the app's provider runs), then the transfer
 * fails with a client exception, because the storage server can't be reached (a missing local
 * file fails the same way, with its own message).
 */
public class COSXMLUploadTask {
    /** errorCode of a transfer that could not reach the server. */
    public static final int ERROR_NETWORK_UNAVAILABLE = 10002;
    /** errorCode of a missing local file. */
    public static final int ERROR_FILE_NOT_FOUND = 10003;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;
    private TransferState state = TransferState.WAITING;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath, srcPath);
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    void start() {
        main.post(this::run);
    }

    private void run() {
        if (state != TransferState.WAITING) return;
        setState(TransferState.IN_PROGRESS);
        CosXmlClientException error;
        if (request.srcPath == null || !new File(request.srcPath).isFile()) {
            error = new CosXmlClientException(ERROR_FILE_NOT_FOUND, "local file not found: " + request.srcPath);
        } else {
            if (service.getCredentialProvider() != null) service.getCredentialProvider().getCredentials();
            error = new CosXmlClientException(ERROR_NETWORK_UNAVAILABLE, "the storage server can't be reached");
        }
        setState(TransferState.FAILED);
        if (resultListener != null) resultListener.onFail(request, error, null);
    }

    public void pause() {
        if (state == TransferState.WAITING || state == TransferState.IN_PROGRESS) setState(TransferState.PAUSED);
    }

    public void resume() {
        if (state == TransferState.PAUSED) {
            state = TransferState.WAITING;
            start();
        }
    }

    public void cancel() {
        if (state != TransferState.COMPLETED && state != TransferState.FAILED) setState(TransferState.CANCELED);
    }

    private void setState(TransferState newState) {
        state = newState;
        if (stateListener != null) stateListener.onStateChanged(newState);
    }
}
