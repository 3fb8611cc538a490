// Stand-in for the Tencent COS upload SDK (not served): the storage is the API stand-in, when it runs (system
// property mba.base_url, as the app reads it): a file is PUT to <base>cos/<bucket>/<cosPath>, which is its access
// URL. Without it every transfer fails through its listeners with a client (network) exception (see
// notes/stubs-sdk.md).
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * One upload. Listeners set right after the task is created still hear the outcome, which is posted
 * to the main thread: the credentials are fetched (the app's provider runs), then the file is sent
 * on a background thread; it fails with a client exception when the local file is missing or the
 * storage can't be reached.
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
        if (request.srcPath == null || !new File(request.srcPath).isFile()) {
            fail(ERROR_FILE_NOT_FOUND, "local file not found: " + request.srcPath);
            return;
        }
        if (service.getCredentialProvider() != null) service.getCredentialProvider().getCredentials();
        String base = System.getProperty("mba.base_url");
        if (base == null) {
            fail(ERROR_NETWORK_UNAVAILABLE, "the storage server can't be reached");
            return;
        }
        String url = base + "cos/" + request.bucket + "/" + request.cosPath.replaceFirst("^/+", "");
        new Thread(() -> {
            long size = -1;
            try {
                byte[] bytes = Files.readAllBytes(new File(request.srcPath).toPath());
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
                if (connection.getResponseCode() == 200) size = bytes.length;
                connection.disconnect();
            } catch (Exception ignored) {
            }
            final long sent = size;
            main.post(() -> {
                if (state != TransferState.IN_PROGRESS) return;
                if (sent < 0) {
                    fail(ERROR_NETWORK_UNAVAILABLE, "the storage server can't be reached");
                    return;
                }
                if (progressListener != null) progressListener.onProgress(sent, sent);
                setState(TransferState.COMPLETED);
                CosXmlResult result = new CosXmlResult();
                result.accessUrl = url;
                if (resultListener != null) resultListener.onSuccess(request, result);
            });
        }, "cos-upload").start();
    }

    private void fail(int errorCode, String message) {
        setState(TransferState.FAILED);
        if (resultListener != null) resultListener.onFail(request, new CosXmlClientException(errorCode, message), null);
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
