/*
 * Shows a bottom dialog with save and cancel actions for the image at imgUrl. Both actions dismiss
 * the dialog. Save calls loading, then saves the image to the gallery in a coroutine on this
 * class's MainScope, and calls success only if the save succeeds.
 */
package com.elrelio.logic.sys.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elneren.common.util.saveImgToGallery
import com.elrelio.common.ui.dialog.MBABottomDialog
import com.elrelio.logic.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ImgSaveDialog(val activity: Activity,var imgUrl: String="", private val toastOnSuccess: Int = R.string.com_save_album_success, private val toastOnFailure: Int = R.string.com_save_album_err) : MBABottomDialog(activity, R.layout.layout_img_save_dialog),
    CoroutineScope by MainScope() {
    var success: (()->Unit)?=null
    var loading: (()->Unit)?=null

    init {
        this.setDimBehind(false)
        onClickToDismiss(intArrayOf(R.id.tv_save_pic_cancel))
        onClickToDismiss(intArrayOf(R.id.tv_save_pic)) { _, _ -> saveImg() }
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {
                if (a === activity) {
                    a.application.unregisterActivityLifecycleCallbacks(this)
                    coroutineContext.cancel()
                }
            }
        })
    }

    private fun saveImg(){
        // With an empty URL, save does nothing and neither callback runs.
        if(imgUrl.length > 0){
            loading?.invoke()
            //保存到相册
            launch {
                val result = activity.saveImgToGallery(
                    url = imgUrl,
                    toastOnSuccess = toastOnSuccess,
                    toastOnFailure = toastOnFailure,
                )
                // On failure, success is not called.
                result.onSuccess {
                    success?.invoke()
                }
            }
        }
    }


    /**
     * This dismisses only if the dialog is showing, so calling it when the dialog is already
     * closed does nothing.
     */
    fun dismissImgDialog(){
        if (isShowing){
            dismiss()
        }
    }
}
