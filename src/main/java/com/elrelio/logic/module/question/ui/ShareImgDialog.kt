/*
 * Shows a dialog that can preview an image and lets the user share it to WeChat or WeChat Moments,
 * or save it to the gallery. The caller chains the optional setters and then calls show with an
 * Activity. That call first requests storage and media-image permissions and only displays the
 * dialog once all of them are granted. Each action sets mDoShare, so detaching the layer does not
 * recycle a bitmap that a share or save still needs. The share finish callback or the end of the
 * save then recycles it. The save runs in the dialog's own MainScope, which is cancelled on
 * dismiss.
 */
package com.elrelio.logic.module.question.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideRoundTransform
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.saveImgToGallery
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.share.ShareHelper
import com.elrelio.logic.sys.utils.printErrorLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * When recycleBitmap is true the dialog owns the passed bitmap and recycles it once it is no
 * longer needed, so callers must not reuse it afterwards.
 */
class ShareImgDialog(
    private val context: Context,
    private val bitmap: android.graphics.Bitmap,
    private val previewBitmap: Boolean = false,
    private val saveName: String = "",
    private val recycleBitmap: Boolean = true
) : DialogLayer(context), CoroutineScope by MainScope() {

    private var sharePageName = "其他"

    /**
     * Optional; every call through it is null-safe, so the dialog works without a listener.
     */
    private var shareListener: OnShareListener? = null

    fun setShareListener(listener: OnShareListener): ShareImgDialog {
        this.shareListener = listener
        return this
    }

    fun setOnDismissListener(listener: Layer.OnDismissListener): ShareImgDialog {
        onDismissListener(listener)
        return this
    }

    fun provideSharePageName(pageName: String): ShareImgDialog {
        this.sharePageName = pageName
        return this
    }

    init {
        avoidStatusBar(true)
        backgroundDimAmount(0.5f)
        contentView(R.layout.dialog_common_share_img)

        bindView()
        cancelableOnTouchOutside(false)
        contentAnimator(object : AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorSet().apply {
                    playTogether(
                        AnimatorHelper.createAlphaInAnim(requireView(R.id.cv_share_img)),
                        AnimatorHelper.createBottomInAnim(requireView(R.id.ly_share_menu))
                    )
                }
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorSet().apply {
                    playTogether(
                        AnimatorHelper.createAlphaOutAnim(requireView(R.id.cv_share_img)),
                        AnimatorHelper.createBottomOutAnim(requireView(R.id.ly_share_menu))
                    )
                }
            }
        })
        // Saving uses onClick rather than onClickToDismiss, so the dialog stays open until the
        // save coroutine finishes and dismisses it itself.
        onClick({ _, v ->
            if (v.id == R.id.tv_save_img) {
                saveGallery()
            }
        }, R.id.tv_save_img)

        // These buttons dismiss the dialog as soon as they are clicked; cancel reports onCancel
        // then onFinish, while the share buttons pass the listener to ShareHelper for reporting.
        onClickToDismiss({ _, v ->
            when (v.id) {
                R.id.tv_share_wechat -> shareWeChat()
                R.id.tv_share_timeline -> shareTimeline()
                R.id.tv_share_cancel -> {
                   shareListener?.onCancel()
                    shareListener?.onFinish()
                }
            }
        }, R.id.tv_share_wechat, R.id.tv_share_timeline, R.id.tv_share_cancel)
    }

    override fun onAttach() {
        super.onAttach()
        val view = requireView<ImageView>(R.id.iv_share_img)
        // Maps the touch from view coordinates into bitmap pixels using the inverse of the
        // ImageView matrix, and dismisses when the point falls outside the bitmap. Example: a
        // 100x200 bitmap drawn scaled by 2 and offset by 10 pixels maps a touch at (30, 50) to
        // (10, 20), which is inside, so the dialog stays. Returning true consumes every event on
        // the image.
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val point = floatArrayOf(event.x, event.y)
                val imageViewMatrix: android.graphics.Matrix = view.getImageMatrix()
                val inverse = android.graphics.Matrix()
                imageViewMatrix.invert(inverse)
                val bitmapRect = RectF(
                    0f, 0f, bitmap.width.toFloat(), bitmap.height
                        .toFloat()
                )
                inverse.mapPoints(point)
                if (!bitmapRect.contains(point[0], point[1])) {
                    dismiss()
                }
            }
            true
        }
    }

    override fun onDetach() {
        super.onDetach()
        // A started share or save recycles the bitmap when it finishes, so recycling here only
        // covers closing without any action.
        if (!mDoShare) {
            recycleBitmapIfNeeded()
        }
    }

    /**
     * 显示弹窗
     *
     * @param activity:  Activity
     */
    fun show(activity: Activity) {
        // Both the write-storage and the media-images permission are requested, and the dialog is
        // shown only when every one is granted.
        val permissions = arrayOf(
            PermissionLists.getWriteExternalStoragePermission(),
            PermissionLists.getReadMediaImagesPermission()
        )
        val permissionsBuilder = XXPermissions.with(activity)
        for (permission in permissions) {
            permissionsBuilder.permission(permission)
        }
        val interceptor = PermissionInterceptor(activity, null, null)
        permissionsBuilder
            .interceptor(interceptor)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<IPermission>, all: Boolean) {
                    if (all) {
                        // Calls the base DialogLayer show, because this overload takes an Activity
                        // and does not override the parent method.
                        super@ShareImgDialog.show()
                    } else {
                        // A partial grant only logs; the dialog is not shown and no toast appears.
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                override fun onDenied(
                    permissions: List<IPermission>,
                    doNotAskAgain: Boolean
                ) {
                    if (doNotAskAgain) {
                        logD("================权限被永久拒绝, $permissions")
                    }
                    printErrorLog("permission not granted")
                    toast(R.string.com_file_permission_alert)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun bindView() {
        bindData {
            // Measures the menu with unspecified constraints to get its natural height; if the
            // menu is not found, the stub height stays 0.
            val view = getView<LinearLayout>(R.id.ly_share_menu)
            var screenHeight = 0
            if (view != null) {
                view.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED)
                screenHeight = view.measuredHeight
            }
            // 占位视图高度与分享菜单一致
            val vBlankStub = getView<View>(R.id.v_blank_stub)
            vBlankStub?.let { it.layoutParams.height = screenHeight }
            viewHolder.content.click {
                dismiss()
            }
            val ivShareImg = getView<ImageView>(R.id.iv_share_img)
            if (ivShareImg != null) {
                if (previewBitmap) {
                    ivShareImg.visibility = View.VISIBLE
                    // Loads the bitmap with 8-pixel rounded corners. With previewing off, the
                    // image view is GONE, so the outside-touch check in onAttach never runs.
                    Glide.with(context)
                        .load(bitmap)
                        .apply(RequestOptions().transform(GlideRoundTransform(8)))
                        .into(ivShareImg)
                } else {
                    ivShareImg.visibility = View.GONE
                }
            }
        }
    }

    private fun recycleBitmapIfNeeded() {
        if (recycleBitmap) {
            bitmap.recycle()
            System.gc()
        }
    }

    /**
     * Set by any share or save action; onDetach reads it to decide whether that action handles
     * recycling.
     */
    private var mDoShare = false

    private fun shareWeChat() {
        mDoShare = true
        ShareHelper.withImage(activity).image(bitmap)
            .listener(shareListener)
            .onFinish {
                recycleBitmapIfNeeded()
            }
            .shareToWechat()
    }

    private fun shareTimeline() {
        mDoShare = true
        ShareHelper.withImage(activity).image(bitmap)
            .listener(shareListener)
            .onFinish {
                recycleBitmapIfNeeded()
            }
            .shareToWechatMoments()
    }

    private fun saveGallery() {
        mDoShare = true
        val fileName = if (TextUtils.isEmpty(saveName)) {
            System.currentTimeMillis().toString()
        } else {
            saveName
        }
        // Runs on the main dispatcher of this dialog's scope. onFinish is reported whether or not
        // the save succeeded, while onSuccess with "photo" is reported only on success.
        launch {
            val result = activity.saveImgToGallery(bitmap, recycle = recycleBitmap)
            if (result.isSuccess) {
                shareListener?.onSuccess("photo")
            }
            shareListener?.onFinish()
            recycleBitmapIfNeeded()
            dismiss()
        }
    }

    override fun onDismiss() {
        // Cancels the scope first, so a save still running when the dialog is dismissed is
        // cancelled along with its callbacks.
        this.cancel()
        super.onDismiss()
    }
}
