/*
 * Base for chainable share requests. It owns an MBAShareAction, collects an optional
 * OnShareListener and per-event lambdas, and shares in three steps: set the platform, let the
 * subclass add content in beforeShare, then fire the action. Each result from the action goes to
 * an optional toast, then the listener, then the lambdas. After success, failure or cancel,
 * onFinish runs, listener first. All these fields are read when an event arrives, so the latest
 * setter value applies.
 */
package com.elrelio.logic.sys.share

import android.app.Activity

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

abstract class ShareStyle(private val activity: Activity) {

    /**
     * Created in init; subclasses add their content to it in beforeShare.
     */
    protected val shareAction: MBAShareAction
    private var listener: OnShareListener? = null
    private var onStart: (() -> Unit)? = null
    private var onSuccess: (() -> Unit)? = null
    private var onFail: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onFinish: (() -> Unit)? = null

    /**
     * On by default; when true, each outcome shows a short toast.
     */
    private var toastResult = true

    fun toastResult(toastResult: Boolean) = apply {
        this.toastResult = toastResult
    }

    init {
        shareAction = MBAShareAction(activity).apply {
            // This listener captures the enclosing ShareStyle, so it reads the current listener,
            // lambdas and toastResult on every event.
            setCallback(object : MBAShareListener {
                override fun onStart() {
                    // The channel name comes from the action's platform, or is empty if none was
                    // set.
                    listener?.onStart(platform?.toChinese() ?: "")
                    onStart?.invoke()
                }

                override fun onResult() {
                    if (toastResult) {
                        toastShort(R.string.com_share_success)
                    }
                    listener?.onSuccess(platform?.toChinese() ?: "")
                    onSuccess?.invoke()
                    // onFinish follows the outcome callbacks in every branch, so callers get one
                    // place to clean up.
                    listener?.onFinish()
                    onFinish?.invoke()
                }

                override fun onError(throwable: Throwable) {
                    if (toastResult) {
                        toastShort(R.string.com_share_err)
                    }
                    listener?.onFail()
                    onFail?.invoke()
                    listener?.onFinish()
                    onFinish?.invoke()
                }

                override fun onCancel() {
                    if (toastResult) {
                        toastShort(R.string.com_share_cancel)
                    }
                    listener?.onCancel()
                    onCancel?.invoke()
                    listener?.onFinish()
                    onFinish?.invoke()
                }

            })
        }
    }

    fun listener(listener: OnShareListener?) = apply {
        this.listener = listener
    }

    fun onStart(callback: () -> Unit) = apply {
        this.onStart = callback
    }

    fun onSuccess(callback: () -> Unit) = apply {
        this.onSuccess = callback
    }

    fun onFail(callback: () -> Unit) = apply {
        this.onFail = callback
    }

    fun onCancel(callback: () -> Unit) = apply {
        this.onCancel = callback
    }

    fun onFinish(callback: () -> Unit) = apply {
        this.onFinish = callback
    }

    abstract fun beforeShare()

    /**
     * Order matters: the platform and content must be on the action before share() hands it to the
     * API.
     */
    fun share(platform: Platform) {
        setPlatform(platform)
        beforeShare()
        shareAction.share()
    }

    fun shareToWechat() = apply {
        share(Platform.WECHAT)
    }

    fun shareToMinProgram() = apply {
        share(Platform.MINPROGRAM)
    }

    fun shareToWechatMoments() = apply {
        share(Platform.WECHAT_MOMENTS)
    }

    fun shareToQQ() = apply {
        share(Platform.QQ)
    }

    fun shareToSina() = apply {
        share(Platform.SINA)
    }

    fun shareToEWx() = apply {
        share(Platform.EWX)
    }

    private fun setPlatform(platform: Platform) = apply {
        shareAction.platform = platform
    }
}
