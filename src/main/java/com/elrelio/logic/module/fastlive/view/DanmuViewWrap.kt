/*
 * Wraps a DanmakuView that shows live chat messages as scrolling danmaku. initDanMuView builds the
 * view and its DanmakuContext and prepares it with an empty parser; the prepared callback sets
 * isInit and starts drawing, and callers get the view through fetchDanmuView. addDanmu filters
 * chat messages and creates each danmaku on a new thread from the shared context's factory. isOpen
 * gates additions, onConfigurationChanged changes the line cap and top margin only after
 * preparation, and release drops both references so a later initDanMuView builds new ones.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getSp
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.isLandscape
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.sys.im.MsgDetail
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

class DanmuViewWrap(val context: Context) {

    private var danmuView: DanmakuView? = null
    private var danmakuContext: DanmakuContext? = null
    /**
     * Set only in the prepared callback, so it stays false from initDanMuView until preparation
     * finishes and is cleared again by release.
     */
    var isInit = false
    private var refreshRate = 1.5f

    fun fetchDanmuView() = danmuView

    fun initDanMuView() {
        if (isInit) {
            return
        }
        danmuView = DanmakuView(context)
        danmakuContext = DanmakuContext.create()
        danmakuContext?.apply {
            // The frame interval comes from the top activity's display, e.g. a 60 Hz display gives
            // 1000 / 60 = 16 ms.
            setFrameUpdateRate(fetchFrameUpdateRate())
            // Portrait cap on lines for danmaku type key 1; onConfigurationChanged switches it
            // between 2 and 3.
            setMaximumLines(hashMapOf(1 to 2))
            setFTDanmakuVisibility(false)
            setFBDanmakuVisibility(false)
            setSpecialDanmakuVisibility(false)
            setScrollSpeedFactor(1.2f)
            preventOverlapping(hashMapOf(1 to true, 5 to true))
            // The proxy callbacks are empty, so drawing is left entirely to CustomDanmuCacheStuff.
            setCacheStuffer(CustomDanmuCacheStuff(), object : BaseCacheStuffer.Proxy() {
                override fun releaseResource(danmaku: BaseDanmaku?) {}
                override fun prepareDrawing(danmaku: BaseDanmaku?, fromWorkerThread: Boolean) {}
            })
        }
        danmuView?.apply {
            setCallback(object : DrawHandler.Callback {
                override fun updateTimer(timer: DanmakuTimer?) {
                    // on time update
                }

                override fun prepared() {
                    isInit = true
                    danmuView?.start()
                }

                override fun drawingFinished() {
                    // on drawing finished
                }

                override fun danmakuShown(danmaku: BaseDanmaku?) {
                    // on a danmaku shown
                }
            })
            // The parser always yields an empty set: every danmaku is added later through
            // addDanmu.
            prepare(object : BaseDanmakuParser() {
                override fun parse(): IDanmakus {
                    return Danmakus()
                }
            }, danmakuContext)
            enableDanmakuDrawingCache(true)
        }
    }

    var isOpen = true

    fun closeDanmu() {
        isOpen = false
        danmuView?.removeAllDanmakus(true)
    }

    fun openDanmu() {
        isOpen = true
    }

    /**
     * toggle(true) matches openDanmu and toggle(false) matches closeDanmu, including clearing the
     * danmaku already on screen.
     */
    fun toggle(flag: Boolean) {
        this.isOpen = flag
        if (!flag) {
            danmuView?.removeAllDanmakus(true)
        }
    }

    fun resume() {
        danmuView?.resume()
    }

    fun pause() {
        danmuView?.pause()
    }

    /**
     * Calls release on the view but keeps the references; release() is what clears them.
     */
    fun destroy() {
        danmuView?.release()
    }

    /**
     * Does nothing before the view is prepared, so an early rotation keeps the line cap and
     * margins set by initDanMuView.
     */
    fun onConfigurationChanged(newConfig: Configuration?) {
        if (!isInit) {
            return
        }
        // A null config matches neither branch, because null == false is also false, so nothing
        // changes.
        val isLandscape = newConfig?.isLandscape() == true
        if (isLandscape) {
            danmakuContext?.setMaximumLines(hashMapOf(1 to 3))
            // 横屏模式显示
            danmuView?.let { view ->
                val top = 30.getDp()
                // Margins other than top are kept, falling back to 0 when the params are not
                // MarginLayoutParams.
                val marginParams = view.layoutParams as? ViewGroup.MarginLayoutParams
                val left = marginParams?.leftMargin ?: 0
                val right = marginParams?.rightMargin ?: 0
                val bottom = marginParams?.bottomMargin ?: 0
                // Needs the view to sit in a FrameLayout; other params types make this cast throw
                // ClassCastException.
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                layoutParams.setMargins(left, top, right, bottom)
                view.layoutParams = layoutParams
            }
        }
        // Portrait returns to two lines and a 15 dp top margin.
        if (newConfig?.isLandscape() == false) {
            danmakuContext?.setMaximumLines(hashMapOf(1 to 2))
            danmuView?.let { view ->
                val top = 15.getDp()
                val marginParams = view.layoutParams as? ViewGroup.MarginLayoutParams
                val left = marginParams?.leftMargin ?: 0
                val right = marginParams?.rightMargin ?: 0
                val bottom = marginParams?.bottomMargin ?: 0
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                layoutParams.setMargins(left, top, right, bottom)
                view.layoutParams = layoutParams
            }
        }
    }

    /**
     * Clears references and isInit without stopping the view; destroy is what calls release on it.
     */
    fun release() {
        danmuView = null
        danmakuContext = null
        isInit = false
    }

    fun addDanmu(msgDetail: MsgDetail) {
        if (!isOpen) {
            return
        }
        // Messages longer than 25 characters are dropped, e.g. a 26-character message never
        // scrolls.
        if (msgDetail.content.length > 25) {
            return
        }
        val msgStyle = msgDetail.style
        // Only styles 1 through 8 are shown; style 0 or 9 is skipped.
        if (msgStyle in 1..8) {
            val colorInt = if (msgDetail.isDark) R.color.danmu_text_color_1 else R.color.colorWhite
            // A null textStyle falls back to LMS_NONE, which later gives the tag a 17 sp text
            // size.
            addDanmu(content = msgDetail.content,
                     colorInt = colorInt,
                     isSelf = msgDetail.isSelf(),
                     msgStyle = msgDetail.textStyle?.toInt()
                         ?: LiveMsgStyleType.LMS_NONE.type)
        }
    }

    fun addDanmu(content: CharSequence, @ColorRes colorInt: Int, isSelf: Boolean, msgStyle: Int) {
        // Each call starts its own thread that reads the shared danmakuContext and danmuView; if
        // either is null by then, no danmaku is added.
        Thread {
            danmakuContext?.run {
                mDanmakuFactory?.let {
                    // A null from the factory ends the whole thread lambda, so nothing is added.
                    val danmu: BaseDanmaku = it.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, this) ?: return@Thread
                    danmu.apply {
                        text = content
                        padding = 10
                        // Own messages get priority 1 and are marked live, others priority 0.
                        priority = if (isSelf) 1 else 0
                        textSize = 17.getSp()
                        textColor = context.color(colorInt)
                        // Timed 10 ms after the view's current time, e.g. 5000 gives 5010, or 10
                        // when the view is null.
                        setTime((danmuView?.currentTime ?: 0L) + 10)
                        isLive = isSelf
                        // The tag's text size is 17 sp only for LMS_NONE and 0f for any other
                        // style.
                        tag = MsgStyleModel(LiveMsgStyleType.getStyle(msgStyle),
                                            content.toString(),
                                            false,
                                            context.color(colorInt),
                                            textSize = if (msgStyle == LiveMsgStyleType.LMS_NONE.type) 17f.getSpFloat() else 0f)
                    }
                    danmuView?.addDanmaku(danmu)
                }
            }
        }.start()
    }

    /**
     * Truncates the display's refresh rate to Int and maps it to a factor: 60 gives 1.5f, 90 gives
     * 2.25f, 120 gives 2f.
     */
    private fun fetchCurRefreshRate() {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rate = wm.defaultDisplay.refreshRate.toInt()
        logD("-=-=-=-=-= $rate")
        refreshRate = when {
            rate >= 120 -> 2f
            rate in 90..119 -> 2.25f
            else -> 1.5f
        }
    }

    // Frame interval in milliseconds of the top activity's display, -1 when there is no activity
    private fun fetchFrameUpdateRate() = ActivityUtils.getTopActivity()?.run {
        (1000 / windowManager.defaultDisplay.refreshRate).toInt()
    } ?: -1

}
