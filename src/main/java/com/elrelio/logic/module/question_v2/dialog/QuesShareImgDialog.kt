/*
 * Shows a share sheet over a question bitmap. The user can share either the image or a web link
 * built from a QuesShareEntity, open that link in a browser, copy it, or save the image to the
 * gallery. The init block sets up the layout, animations and click routing, and onAttach looks up
 * views and wires the image/link tab switch. isSelectedResId then decides which branch every share
 * method takes. The mDoShare flag moves bitmap recycling from onDetach to the share or save
 * completion once any action starts. Callers go through show(activity) so storage permissions are
 * granted first, and the coroutine scope from MainScope is cancelled in onDismiss.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IdRes

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideRoundTransform
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.saveImgToGallery
import com.elneren.common.util.toast
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesShareEntity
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
 * When recycleBitmap is true this dialog recycles the bitmap it is handed, so the caller must not
 * draw or reuse it after the dialog finishes. previewBitmap decides whether the image appears in
 * iv_share_img.
 */
class QuesShareImgDialog(
    private val context: Context,
    private val bitmap: Bitmap,
    private val previewBitmap: Boolean = false,
    private val saveName: String = "",
    private val recycleBitmap: Boolean = true,
) : DialogLayer(context), CoroutineScope by MainScope() {

    /**
     * Gets onSuccess/onCancel/onFinish directly from the cancel, browser, copy and save paths, and
     * is handed to ShareHelper for the others; while null, results are dropped.
     */
    private var shareListener: OnShareListener? = null
    /**
     * Supplies shareUrl and paperName for the link paths; while null, every link path uses an
     * empty URL and the default description.
     */
    private var shareEntity: QuesShareEntity? = null

    /**
     * Default page label, kept until provideSharePageName replaces it.
     */
    private var sharePageName: String = "其他"
    /**
     * Set true by every share, copy and save action before it runs, so onDetach skips recycling
     * and leaves the bitmap to the share or save completion.
     */
    private var mDoShare = false
    /**
     * These view references are filled in onAttach, so they are null before attachment and every
     * use goes through ?.
     */
    private var imagePreview: ImageView? = null
    private var tabLinkView: TextView? = null
    private var tabImageView: TextView? = null
    private var tvShareBrowser: TextView? = null
    private var tvShareLink: TextView? = null
    private var tvSaveImg: TextView? = null
    private var hScrollView: HorizontalScrollView? = null

    /**
     * Starts on the link tab, so a freshly attached dialog shows the link layout until the image
     * tab is tapped; isImageOrLink acts only on the two tab ids.
     */
    private var isSelectedResId = R.id.btn_share_link

    init {
        avoidStatusBar(true)
        backgroundDimAmount(0.5f)
        // contentView must come before bindView so the bindData block can find the layout's views.
        contentView(R.layout.dialog_ques_share_img)
        bindView()
        // Outside taps do not close the layer; dismissal comes from the content click in bindView,
        // the preview touch test and the buttons.
        cancelableOnTouchOutside(false)
        // On open the image card fades in while the menu slides up from the bottom, and the
        // reverse happens on close; playTogether runs both at once.
        contentAnimator(object : Layer.AnimatorCreator {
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
        // Save uses onClick rather than onClickToDismiss because the dialog must stay up until the
        // coroutine in saveGallery finishes and dismisses it.
        onClick({ dialog, view ->
            when (view.id) {
                R.id.tv_save_img -> saveGallery()
                else -> {}
            }
        }, R.id.tv_save_img)
        // Every other button dismisses the layer when clicked and then runs its action; the share
        // methods launch from the activity, not from the dialog views.
        onClickToDismiss({ _, view ->
            when (view.id) {
                R.id.tv_share_wechat -> shareWeChat()
                R.id.tv_share_timeline -> shareTimeline()
                R.id.tv_share_browser -> shareBrowser()
                R.id.tv_share_qq -> shareQQ()
                R.id.tv_share_weibo -> shareWeibo()
                R.id.tv_share_link -> shareCopyLink()
                // Cancel reports onCancel then onFinish and leaves mDoShare false, so onDetach
                // recycles the bitmap.
                R.id.tv_share_cancel -> {
                    shareListener?.onCancel()
                    shareListener?.onFinish()
                }
            }
        }, R.id.tv_share_wechat, R.id.tv_share_timeline,
            R.id.tv_share_browser, R.id.tv_share_qq,
            R.id.tv_share_weibo,
            R.id.tv_share_link, R.id.tv_share_cancel)
    }

    /**
     * Builder-style setters return this so they can be chained before show(activity).
     */
    fun setShareListener(listener: OnShareListener): QuesShareImgDialog {
        this.shareListener = listener
        return this
    }

    fun setOnDismissListener(listener: Layer.OnDismissListener): QuesShareImgDialog {
        super.onDismissListener(listener)
        return this
    }

    fun provideSharePageName(pageName: String): QuesShareImgDialog {
        this.sharePageName = pageName
        return this
    }

    fun provideShareEntity(entity: QuesShareEntity): QuesShareImgDialog {
        this.shareEntity = entity
        return this
    }

    /**
     * Views are resolved here rather than in init because requireView needs the attached view
     * tree.
     */
    override fun onAttach() {
        super.onAttach()
        imagePreview = requireView<View>(R.id.iv_share_img) as ImageView
        tabLinkView = requireView<View>(R.id.btn_share_link) as TextView
        tabImageView = requireView<View>(R.id.btn_share_image) as TextView
        tvShareBrowser = requireView<View>(R.id.tv_share_browser) as TextView
        tvShareLink = requireView<View>(R.id.tv_share_qq) as TextView
        tvShareLink = requireView<View>(R.id.tv_share_link) as TextView
        tvSaveImg = requireView<View>(R.id.tv_save_img) as TextView
        hScrollView = requireView<View>(R.id.h_scroll) as HorizontalScrollView
        imagePreview?.apply {
            // Returns true for every event, so the preview consumes all touches; only ACTION_DOWN
            // is examined.
            setOnTouchListener { _, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Dismiss when the touch falls outside the drawn bitmap
                        val xy = floatArrayOf(event.x, event.y)
                        // imageMatrix maps bitmap coordinates to view coordinates, and its inverse
                        // maps the touch back into bitmap space. For example, with a scale of 0.5
                        // and a 100px shift right, a touch at x=150 becomes (150-100)/0.5 = 100 in
                        // the bitmap.
                        val drawMatrix = imagePreview?.imageMatrix
                        val imageM = Matrix()
                        // If the matrix is null or cannot be inverted, imageM stays identity and
                        // the raw view coordinates are tested.
                        drawMatrix?.invert(imageM)
                        val imageRectF = RectF(
                            0f,
                            0f,
                            bitmap.width.toFloat(),
                            bitmap.height.toFloat()
                        )
                        imageM.mapPoints(xy)
                        // A point outside 0..width by 0..height in bitmap space, such as the empty
                        // margin around a fitted image, dismisses the dialog.
                        if (!imageRectF.contains(xy[0], xy[1])) {
                            dismiss()
                        }
                    }
                    else -> {
                    }
                }
                true
            }
        }
        // Applies the starting tab now that the views exist; the two tab clicks re-run the same
        // method.
        onChangeCheckedTab(isSelectedResId)
        tabImageView?.click {
            onChangeCheckedTab(R.id.btn_share_image)
        }
        tabLinkView?.click {
            onChangeCheckedTab(R.id.btn_share_link)
        }
    }

    /**
     * The chosen tab gets the primary color, bold type and the underline drawable, and the other
     * gets gray, normal type and no drawable. The image tab shows the preview and save button and
     * hides browser and copy-link; the link tab does the reverse.
     */
    private fun onChangeCheckedTab(@IdRes resId: Int) {
        isSelectedResId = resId
        isImageOrLink({
            tabImageView?.setTextColor(context.color(R.color.mba_primary_text_color))
            tabImageView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, R.drawable.shape_class_detail_tab_scroll_bar
            )
            tabLinkView?.setTextColor(context.color(R.color.colorTextGrayLight))
            tabLinkView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
            tabImageView?.typeface = Typeface.DEFAULT_BOLD
            tabLinkView?.typeface = Typeface.DEFAULT
            imagePreview?.visible()
            tvSaveImg?.visible()
            tvShareBrowser?.gone()
            tvShareLink?.gone()
        }, {
            tabLinkView?.setTextColor(context.color(R.color.mba_primary_text_color))
            tabLinkView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, R.drawable.shape_class_detail_tab_scroll_bar
            )
            tabImageView?.setTextColor(context.color(R.color.colorTextGrayLight))
            tabImageView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
            tabLinkView?.typeface = Typeface.DEFAULT_BOLD
            tabImageView?.typeface = Typeface.DEFAULT
            imagePreview?.gone()
            tvSaveImg?.gone()
            tvShareBrowser?.visible()
            tvShareLink?.visible()
        })
        // Posted so the scroll runs after the visibility changes are laid out, returning the share
        // row to its start.
        hScrollView?.let { view -> view.post { view.smoothScrollTo(0, 0) } }
    }

    /**
     * When no action started, or the link tab is selected so no action uses the bitmap, nothing
     * else will recycle it, so it is recycled here.
     */
    override fun onDetach() {
        super.onDetach()
        if (!mDoShare || isSelectedResId == R.id.btn_share_link) {
            recycleBitmapIfNeeded()
        }
    }

    /**
     * Requests write-storage and read-media-images permissions, and shows the dialog only when
     * every one is granted. A partial grant only logs. A denial logs, prints an error and shows a
     * toast, and the dialog stays hidden.
     */
    fun show(activity: Activity) {
        XXPermissions.with(activity)
            .permission(PermissionLists.getWriteExternalStoragePermission())
            .permission(PermissionLists.getReadMediaImagesPermission())
            .interceptor(PermissionInterceptor(activity, null, null))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<IPermission?>, allGranted: Boolean) {
                    if (allGranted) {
                        // super@ reaches the parent's no-argument show, so the dialog appears only
                        // on this grant path.
                        super@QuesShareImgDialog.show()
                    } else {
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                override fun onDenied(permissions: List<IPermission?>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        logD("================权限被永久拒绝, $permissions")
                    }
                    printErrorLog("permission not granted")
                    toast(R.string.com_file_permission_alert)
                }
            })
    }

    /**
     * Does nothing when recycleBitmap is false, which leaves the bitmap with the caller.
     */
    internal fun recycleBitmapIfNeeded() {
        if (recycleBitmap) {
            bitmap.recycle()
            System.gc()
        }
    }

    private fun bindView() {
        bindData {
            // Measures the menu with UNSPECIFIED specs to get its natural height, or 0 if the view
            // is missing, and gives the blank stub that height so the area above reserves room for
            // the menu.
            val root = getView<LinearLayout>(R.id.ly_share_menu)
            val height =
                if (root != null) {
                    root.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    root.measuredHeight
                } else {
                    0
                }
            val blank = getView<View>(R.id.v_blank_stub)
            if (blank != null) {
                val lp = blank.layoutParams
                lp.height = height
            }
            // A tap on the content area dismisses the dialog, except on children that consume the
            // touch, such as the preview.
            viewHolder.content.click { dismiss() }
            getView<ImageView>(R.id.iv_share_img)?.run {
                // Glide loads the in-memory bitmap with GlideRoundTransform(8) for rounded
                // corners; without previewBitmap the view is gone.
                if (previewBitmap) {
                    visibility = View.VISIBLE
                    Glide.with(this@QuesShareImgDialog.context)
                        .load(bitmap)
                        .apply(RequestOptions().transform(GlideRoundTransform(8)))
                        .into(this)
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Dispatches on isSelectedResId; any other id runs neither block, so the calling share method
     * then does nothing beyond setting mDoShare.
     */
    private inline fun isImageOrLink(isImage: () -> Unit, isLink: () -> Unit) {
        if (isSelectedResId == R.id.btn_share_image) {
            isImage()
        } else if (isSelectedResId == R.id.btn_share_link) {
            isLink()
        }
    }

    /**
     * 微信分享
     */
    private fun shareWeChat() {
        // Image tab: ShareHelper shares the bitmap and recycles it in onFinish. Link tab: it sends
        // a web share with the logo thumbnail and a fixed title. The description is paperName, or
        // ques_share_content when paperName is null or empty. This branch sets no onFinish, so it
        // triggers no recycle.
        mDoShare = true
        isImageOrLink({
            ShareHelper.withImage(activity)
                .image(bitmap)
                .listener(shareListener)
                .onFinish {
                    recycleBitmapIfNeeded()
                }
                .shareToWechat()
        }, {
            ShareHelper
                .withWeb(activity)
                .url(shareEntity?.shareUrl ?: "")
                .thumb(R.drawable.ic_logo)
                .title(activity.getString(R.string.ques_share_title))
                .description((shareEntity?.paperName ?: "").ifEmpty {
                    activity.getString(R.string.ques_share_content)
                })
                .listener(shareListener)
                .shareToWechat()
        })
    }

    /**
     * 朋友圈分享
     */
    private fun shareTimeline() {
        // Same two branches as shareWeChat, ending in shareToWechatMoments.
        mDoShare = true
        isImageOrLink({
            ShareHelper.withImage(activity)
                .image(bitmap)
                .listener(shareListener)
                .onFinish {
                    recycleBitmapIfNeeded()
                }
                .shareToWechatMoments()
        }, {
            ShareHelper
                .withWeb(activity)
                .url(shareEntity?.shareUrl ?: "")
                .thumb(R.drawable.ic_logo)
                .title(activity.getString(R.string.ques_share_title))
                .description((shareEntity?.paperName ?: "").ifEmpty {
                    activity.getString(R.string.ques_share_content)
                })
                .listener(shareListener)
                .shareToWechatMoments()
        })
    }

    /**
     * QQ 分享
     */
    private fun shareQQ() {
        // Same two branches as shareWeChat, ending in shareToQQ.
        mDoShare = true
        isImageOrLink({
            ShareHelper.withImage(activity)
                .image(bitmap)
                .listener(shareListener)
                .onFinish {
                    recycleBitmapIfNeeded()
                }
                .shareToQQ()
        }, {
            ShareHelper
                .withWeb(activity)
                .url(shareEntity?.shareUrl ?: "")
                .thumb(R.drawable.ic_logo)
                .title(activity.getString(R.string.ques_share_title))
                .description((shareEntity?.paperName ?: "").ifEmpty {
                    activity.getString(R.string.ques_share_content)
                })
                .listener(shareListener)
                .shareToQQ()
        })
    }

    /**
     * 分享到微博
     */
    private fun shareWeibo() {
        // Same two branches as shareWeChat, ending in shareToSina.
        mDoShare = true
        isImageOrLink({
            ShareHelper.withImage(activity)
                .image(bitmap)
                .listener(shareListener)
                .onFinish {
                    recycleBitmapIfNeeded()
                }
                .shareToSina()
        }, {
            ShareHelper
                .withWeb(activity)
                .url(shareEntity?.shareUrl ?: "")
                .thumb(R.drawable.ic_logo)
                .title(activity.getString(R.string.ques_share_title))
                .description((shareEntity?.paperName ?: "").ifEmpty {
                    activity.getString(R.string.ques_share_content)
                })
                .listener(shareListener)
                .shareToSina()
        })
    }

    /**
     * 用浏览器打开
     */
    private fun shareBrowser() {
        // Only a non-empty shareUrl is opened, and that check already proves shareUrl non-null
        // before the !!. With no app to handle the VIEW intent, ActivityNotFoundException is
        // caught, a toast is shown and onFinish is reported.
        mDoShare = true
        val url = shareEntity?.shareUrl ?: ""
        if (url.isNotEmpty()) {
            try {
                val uri = Uri.parse(shareEntity?.shareUrl!!)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                shareListener?.onSuccess("浏览器")
                shareListener?.onFinish()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "未找到可打开链接的应用", Toast.LENGTH_SHORT).show()
                shareListener?.onFinish()
            }
        }
    }

    /**
     * 复制链接
     */
    private fun shareCopyLink() {
        mDoShare = true
        // Writes shareUrl, or an empty string when there is none, as plain clipboard text, then
        // shows a toast and reports success and finish.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.text = shareEntity?.shareUrl ?: ""
        toastShort(R.string.com_copy_link_success)
        shareListener?.onSuccess("复制链接")
        shareListener?.onFinish()
    }

    /**
     * 保存到相册
     */
    private fun saveGallery() {
        mDoShare = true
        val fileName = if (TextUtils.isEmpty(saveName)) {
            System.currentTimeMillis().toString()
        } else {
            saveName
        }
        // Runs in the main-scope coroutine and passes recycle = recycleBitmap to saveImgToGallery.
        // Only isSuccess triggers onSuccess, while onFinish, recycleBitmapIfNeeded and dismiss
        // always follow.
        launch {
            logD("-0-0-0-0- ")
            activity.saveImgToGallery(bitmap, recycle = recycleBitmap).apply {
                if (isSuccess) {
                    shareListener?.onSuccess("photo")
                }
                shareListener?.onFinish()
                recycleBitmapIfNeeded()
                dismiss()
            }
        }
    }

    /**
     * Cancelling the scope before the parent's dismiss work also cancels a saveGallery coroutine
     * that is still pending.
     */
    override fun onDismiss() {
        cancel() // 取消协程 job
        super.onDismiss()
    }
}
