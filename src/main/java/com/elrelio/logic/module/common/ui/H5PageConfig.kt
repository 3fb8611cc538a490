/*
 * Holds five display switches for an in-app web page and applies them to the activity hosting it.
 * A config is built from the page URL's query parameters or from a JSON string, and any missing or
 * unreadable switch keeps its constructor default: share on, everything else off.
 * dispatchToBrowser then sets window fullscreen and cutout mode, title bar and share button
 * visibility, status bar icon colour, and progress bar width. It does nothing when the activity is
 * destroyed or finishing, and both overloads run the same steps.
 */
package com.elrelio.logic.module.common.ui

import android.net.Uri
import android.os.Build
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.printErrorLog

import org.json.JSONObject

import per.goweii.statusbarcompat.StatusBarCompat

/**
 * H5页面配置
 */
data class H5PageConfig(
    var shareEnable: Boolean = true,
    var fullscreen: Boolean = false,
    var hideTitleBar: Boolean = false,
    var darkStatusBar: Boolean = false,
    var hideLoading: Boolean = false
) {
    companion object {
        private const val PARAM_SHARE_ENABLE = "shareEnable"
        private const val PARAM_FULLSCREEN = "fullscreen"
        private const val PARAM_HIDE_TITLE_BAR = "hideTitleBar"
        private const val PARAM_DARK_STATUS_BAR = "darkStatusBar"
        private const val PARAM_HIDE_LOADING = "hideLoading"

        /**
         * A null URL returns all defaults; "…?fullscreen=true&shareEnable=0" gives fullscreen true
         * and shareEnable false, with the rest at their defaults. getBooleanQueryParameter reads
         * "false" or "0" as false, any other present value as true, and an absent key as the given
         * default.
         */
        fun parseFromUrl(url: String?): H5PageConfig {
            val config = H5PageConfig()
            if (url == null) {
                return config
            }
            val uri = Uri.parse(url)
            if (uri != null) {
                config.shareEnable = uri.getBooleanQueryParameter(PARAM_SHARE_ENABLE, config.shareEnable)
                config.fullscreen = uri.getBooleanQueryParameter(PARAM_FULLSCREEN, config.fullscreen)
                config.hideTitleBar = uri.getBooleanQueryParameter(PARAM_HIDE_TITLE_BAR, config.hideTitleBar)
                config.darkStatusBar = uri.getBooleanQueryParameter(PARAM_DARK_STATUS_BAR, config.darkStatusBar)
                config.hideLoading = uri.getBooleanQueryParameter(PARAM_HIDE_LOADING, config.hideLoading)
            }
            return config
        }

        /**
         * getBoolean accepts a JSON boolean or the string "true" or "false"; a missing key or any
         * other value throws, which is logged and replaced by the default, so one bad field does
         * not discard the others.
         */
        private inline fun getBooleanOrDefault(obj: JSONObject, key: String, defaultValue: Boolean): Boolean {
            return try {
                obj.getBoolean(key)
            } catch (e: Exception) {
                e.printErrorLog()
                defaultValue
            }
        }

        /**
         * A null or malformed string throws inside the try, so the whole result falls back to
         * defaults; {"hideLoading":true} changes only hideLoading.
         */
        fun parseFromJson(json: String?): H5PageConfig {
            return try {
                val config = H5PageConfig()
                val obj = JSONObject(json)
                config.shareEnable = getBooleanOrDefault(obj, PARAM_SHARE_ENABLE, config.shareEnable)
                config.fullscreen = getBooleanOrDefault(obj, PARAM_FULLSCREEN, config.fullscreen)
                config.hideTitleBar = getBooleanOrDefault(obj, PARAM_HIDE_TITLE_BAR, config.hideTitleBar)
                config.darkStatusBar = getBooleanOrDefault(obj, PARAM_DARK_STATUS_BAR, config.darkStatusBar)
                config.hideLoading = getBooleanOrDefault(obj, PARAM_HIDE_LOADING, config.hideLoading)
                config
            } catch (e: Exception) {
                e.printErrorLog()
                H5PageConfig()
            }
        }
    }

    fun dispatchToBrowser(browserActivity: BrowserActivity) {
        if (browserActivity.isDestroyed) {
            return
        }
        if (browserActivity.isFinishing) {
            return
        }
        // The flag is also cleared when fullscreen is off, so dispatching a new config to the same
        // activity undoes an earlier fullscreen.
        if (fullscreen) {
            browserActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // 适配刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, short-edges mode lets content extend into the cutout
                // area; the attributes are reassigned because that assignment is what makes the
                // window apply the change.
                val lp = browserActivity.window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                browserActivity.window.attributes = lp
            }
        } else {
            browserActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // darkStatusBar only matters in fullscreen; without fullscreen the title bar shows and the
        // icons are always dark.
        if (fullscreen) {
            browserActivity.findViewById<LinearLayout>(R.id.ll_titlebar).gone()
            if (darkStatusBar) {
                StatusBarCompat.setIconDark(browserActivity)
            } else {
                StatusBarCompat.setIconLight(browserActivity)
            }
        } else {
            browserActivity.findViewById<LinearLayout>(R.id.ll_titlebar).visible()
            StatusBarCompat.setIconDark(browserActivity)
        }
        if (shareEnable) {
            browserActivity.findViewById<ImageView>(R.id.iv_share).visible()
        } else {
            browserActivity.findViewById<ImageView>(R.id.iv_share).gone()
        }
        browserActivity.findViewById<ProgressBar>(R.id.pb_load_progress).also {
            // -1 is MATCH_PARENT, so the bar spans the full width unless hideLoading collapses it
            // to zero width. requestLayout is needed because editing layoutParams in place does
            // not trigger a new layout pass.
            it.layoutParams.width = if (hideLoading) 0 else -1
            it.requestLayout()
        }
    }

    /**
     * Any activity passed here must have ll_titlebar, iv_share and pb_load_progress in its layout,
     * because each lookup result is used as non-null.
     */
    fun dispatchToBrowser(browserActivity: FragmentActivity) {
        if (browserActivity.isDestroyed) {
            return
        }
        if (browserActivity.isFinishing) {
            return
        }
        if (fullscreen) {
            browserActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // 适配刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lp = browserActivity.window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                browserActivity.window.attributes = lp
            }
        } else {
            browserActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (fullscreen) {
            browserActivity.findViewById<LinearLayout>(R.id.ll_titlebar).gone()
            if (darkStatusBar) {
                StatusBarCompat.setIconDark(browserActivity)
            } else {
                StatusBarCompat.setIconLight(browserActivity)
            }
        } else {
            browserActivity.findViewById<LinearLayout>(R.id.ll_titlebar).visible()
            StatusBarCompat.setIconDark(browserActivity)
        }
        if (shareEnable) {
            browserActivity.findViewById<ImageView>(R.id.iv_share).visible()
        } else {
            browserActivity.findViewById<ImageView>(R.id.iv_share).gone()
        }
        browserActivity.findViewById<ProgressBar>(R.id.pb_load_progress).also {
            it.layoutParams.width = if (hideLoading) 0 else -1
            it.requestLayout()
        }
    }
}
