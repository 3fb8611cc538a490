/*
 * Uploads a local file to a COS bucket in two stages. First a backend request fetches temporary
 * credentials and a path prefix for the given upload type. Its success callback then builds a
 * fresh credential provider, service and transfer manager, and starts the transfer. All of this
 * state lives in this singleton, so each upload replaces the shared service, manager and current
 * task, and cancel, pause and resume act only on the newest task. The suspend variant turns the
 * result listener into a returned access URL, or null on failure.
 */
package com.elrelio.logic.sys.uploader

import android.content.Context
import com.blankj.utilcode.util.UriUtils
import com.elneren.common.util.FileUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.cacheTimeHeicPath
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.cos.xml.transfer.TransferStateListener
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object Uploader {
    private val httpRequest = HttpRequest.create()
    /**
     * The region comes from build configuration and requests use HTTPS. It is built once and
     * reused by every service that upload creates.
     */
    internal var serviceConfig: CosXmlServiceConfig = CosXmlServiceConfig.Builder()
            .setRegion(MbaBuildConfig.cosRegion())
            .isHttps(true)
            .setDebuggable(true)
            .builder()
    /**
     * Sizes are in bytes. For example, 5L * 1024 * 1024 is 5,242,880 and the upload division of 2L
     * * 1024 * 1024 is 2,097,152.
     */
    internal var transferConfig = TransferConfig.Builder()
            .setDividsionForCopy(5L * 1024 * 1024)
            .setSliceSizeForCopy(5L * 1024 * 1024)
            .setDivisionForUpload(2L * 1024 * 1024)
            .setSliceSizeForUpload(1024L * 1024)
            .build()

    /**
     * The configured bucket is joined to the app id with a hyphen. For example, bucket "photos"
     * and app id "123" give "photos-123".
     */
    private var bucket = MbaBuildConfig.cosBucket() + "-" + MbaBuildConfig.cosAppId()
    /**
     * This field, transferManager and credentialProvider stay null until the first token request
     * succeeds. Each later success replaces all three.
     */
    internal var cosXmlService: CosXmlSimpleService? = null

    internal var transferManager: TransferManager? = null
    internal var credentialProvider: MyCredentialProvider? = null
    /**
     * Only the most recently started task is kept, so the controls below never reach an earlier
     * upload that is still running.
     */
    private var cosXmlUploadTask: COSXMLUploadTask? = null

    fun upload(
            context: Context,
            type: Int,
            localPath: String,
            cosPath: String,
            cosXmlProgressListener: CosXmlProgressListener?,
            cosXmlResultListener: CosXmlResultListener?,
            transferStateListener: TransferStateListener?) {
        // The token request runs first, and nothing touches storage until its success callback
        // fires.
        httpRequest.request(
                {
                    ApiClient.retrofit().uploadToken(type)
                },
                {
                    setOnSuccess {
                        // expiredTime arrives as a string and goes through TimeUtils.string2Millis
                        // before it is handed to the provider.
                        credentialProvider = MyCredentialProvider(
                                it.data.tmpSecretId,
                                it.data.tmpSecretKey,
                                it.data.sessionToken,
                                TimeUtils.string2Millis(it.data.expiredTime)
                        )
                        cosXmlService = CosXmlSimpleService(
                                context, serviceConfig, credentialProvider
                        )
                        transferManager = TransferManager(cosXmlService, transferConfig)
                        // The returned path is used as a plain prefix. For example, path "user/1/"
                        // plus cosPath "a.jpg" uploads to "user/1/a.jpg".
                        doUpload(
                                it.data.path + cosPath, localPath,
                                cosXmlProgressListener,
                                cosXmlResultListener,
                                transferStateListener
                        )
                    }
                    setOnError {
                        // All arguments are null here, so listeners must not expect a request or
                        // an exception on this failure path.
                        cosXmlResultListener?.onFail(null, null, null)
                    }
                }
        )
    }

    /**
     * Suspends until the result listener fires once. It then resumes with the uploaded object's
     * access URL, or with null after a failed token request or a failed transfer.
     */
    suspend fun uploadSuspend(
            context: Context,
            type: Int,
            localPath: String,
            cosPath: String,
            cosXmlProgressListener: CosXmlProgressListener?,
            transferStateListener: TransferStateListener?
    ): String? = suspendCoroutine { continuation ->
        // uploads of type 5 may need HEIC images converted first
        val localPathSure = if (type == 5) {
            needTransitionImage(context,localPath)
        } else {
            localPath
        }
        // Supplies its own result listener, so callers of this variant cannot pass one.
        upload(
                context,
                type,
                localPathSure,
                cosPath,
                cosXmlProgressListener,
                object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                        continuation.resume(result?.accessUrl)
                    }

                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        continuation.resume(null)
                    }
                },
                transferStateListener)
    }

    /**
     * Does nothing before any upload has started, because the task is still null.
     */
    fun cancel() {
        cosXmlUploadTask?.cancel()
    }

    fun pause() {
        cosXmlUploadTask?.pause()
    }

    fun resume() {
        cosXmlUploadTask?.resume()
    }

    internal fun doUpload(
            cosPath: String,
            localPath: String,
            cosXmlProgressListener: CosXmlProgressListener?,
            cosXmlResultListener: CosXmlResultListener?,
            transferStateListener: TransferStateListener?) {
        // Runs from upload's success callback after transferManager has been set. A null upload id
        // asks the SDK to start a new transfer rather than resume a stored one.
        cosXmlUploadTask = transferManager?.upload(bucket, cosPath, localPath, null)
        // Each listener is optional and is attached only when it is non-null.
        cosXmlProgressListener?.let {
            cosXmlUploadTask?.setCosXmlProgressListener(it)
        }
        cosXmlResultListener?.let {
            cosXmlUploadTask?.setCosXmlResultListener(it)
        }
        transferStateListener?.let {
            cosXmlUploadTask?.setTransferStateListener(it)
        }
    }

    // Converts a HEIC image to JPEG; falls back to the original path on any error
    private fun needTransitionImage(context: Context, localPath: String): String {
        // If any exception is thrown by the URI lookup or by the conversion, getOrElse returns the
        // original path.
        return kotlin.runCatching {
            val uri = UriUtils.file2Uri(File(localPath))
            // The MIME type is checked only for content URIs; file URIs keep the original path.
            return@runCatching if (uri.scheme == "content") {
                val type = context.contentResolver.getType(uri)
                if (type == "image/heic") {
                    // Returns the path of the converted JPEG, which is written under
                    // cacheTimeHeicPath.
                    FileUtils.convertHeicToJpeg(localPath, cacheTimeHeicPath)
                } else {
                    localPath
                }
            } else {
                localPath
            }
        }.getOrElse { localPath }
    }
}
