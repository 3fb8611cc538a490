/*
 * Holds the shared state and window setup for a full-screen image preview dialog. Its fluent
 * setters each store a value and return the same instance, so calls can be chained before the
 * dialog is shown. Subclasses read these fields when they build their views. The class is also a
 * main-thread coroutine scope, and its jobs end when the dialog is dismissed. The host's
 * navigation bar colour is read at construction, set to black once the dialog starts, and restored
 * on dismiss, so the context must be an Activity or the casts throw.
 */
package com.elrelio.common.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class ImagePreviewBase(private val context: Context) : BaseDialog(context), CoroutineScope by MainScope() {

    protected var title: String? = null
    protected var useCache = true
    protected var imgUrl: List<String> = mutableListOf()
    protected var saveImage = true// 是否显示长按保存图片弹窗
    protected var defaultIndex = 0
    protected var previewImgAdapter: ImagePreviewAdapter? = null
    protected var onImageClick: ((imgUrl: String, index: Int) -> Unit)? = null
    /**
     * Captured once, at construction, so any nav bar colour the Activity sets while the preview is
     * open is overwritten on dismiss.
     */
    private val navBarColor = BarUtils.getNavBarColor(context as Activity)

    fun title(title: String): ImagePreviewBase {
        this.title = title
        return this
    }

    fun setUseCache(use: Boolean): ImagePreviewBase {
        this.useCache = use
        return this
    }

    fun setImageUrl(url: String): ImagePreviewBase {
        this.imgUrl = mutableListOf(url)
        return this
    }

    fun setImageUrl(url: List<String>): ImagePreviewBase {
        // Keeps the caller's list itself rather than a copy, so later edits to that list show
        // through wherever this field is read.
        this.imgUrl = url
        return this
    }

    fun saveImage(s: Boolean): ImagePreviewBase {
        this.saveImage = s
        return this
    }

    fun defaultIndex(i: Int): ImagePreviewBase {
        this.defaultIndex = i
        return this
    }

    // Url of the image currently shown in the pager
    fun getImgUrl(): String {
        // Falls back to index 0 when the pager is not found; with an empty list, either path
        // throws.
        return imgUrl[content.findViewById<ViewPager>(R.id.view_pager)?.currentItem ?: 0]
    }

    fun doOnImageClick(onClick: (imgUrl: String, index: Int) -> Unit): ImagePreviewBase {
        this.onImageClick = onClick
        return this
    }

    override fun fullscreen() = true

    override fun initWindow(w: Window) {
        window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Lets content lay out beneath the status and navigation bars, so images can fill the
            // whole screen.
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
        }
    }

    override fun onStart() {
        super.onStart()
        if (window != null) {
            BarUtils.setNavBarColor(context as Activity, Color.BLACK)
        }
    }

    override fun dismiss() {
        BarUtils.setNavBarColor(context as Activity, navBarColor)
        // Cancelling stops save jobs that are still running. The scope stays cancelled afterwards,
        // so coroutines launched from this instance after a later show do not run.
        coroutineContext.cancel()
        super.dismiss()
    }
}
