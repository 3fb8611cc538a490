/*
 * Wraps a DanmakuSurfaceView as the live room's scrolling comment layer. initDanmu must be called
 * before use: it builds a DanmakuContext with line limits, overlap prevention, a speed factor
 * taken from the display refresh rate, and CustomDanmuCacheStuff as the renderer, then prepares
 * with an empty parser. The prepared callback sets isInit and starts playback. addDanmu(MsgDetail)
 * filters incoming messages and passes them on to the lower-level addDanmu, which creates
 * right-to-left scrolling danmaku tagged with a MsgStyleModel. Screen rotation changes the scroll
 * line limit and the top margin, and release clears isInit so initDanmu can run again.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.ColorRes
import androidx.core.view.updateLayoutParams

import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.sp
import com.elneren.common.ext.isLandscape
import com.elrelio.logic.R
import com.elrelio.logic.sys.im.MsgDetail

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuSurfaceView

/**
 * 弹幕控件
 */
class DanmuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DanmakuSurfaceView(context, attrs) {

    companion object {
        private const val TEXT_SIZE_L = 17
    }

    //记录弹幕上下文 方便后继使用
    private var danmakuContext: DanmakuContext? = null
    //标识 控件初始化是否完成
    var isInit = false
    /**
     * When false, addDanmu(MsgDetail) drops every message.
     */
    var isOpen = true

    //刷新频率
    private var refreshRate: Float = 1.5f
    //获取屏幕刷新率
    private fun fetchCurRefreshRate() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val refreshRateInt = display.refreshRate.toInt()
        // Maps the display rate to a scroll speed factor: a 60 Hz display takes the else branch
        // and gets 1.5f, while a 120 Hz display is 120 or more and gets 3.0f.
        refreshRate = when {
            refreshRateInt >= 120 -> {
                3.0f
            }
            refreshRateInt in 90..119 -> {
                2.25f
            }
            else -> {
                1.5f
            }
        }
    }

    /**
     * 初始化弹幕
     * @note 初始化各种配置属性样式
     */
    fun initDanmu() {
        // Returns early once preparation has completed; isInit is set in the prepared callback and
        // reset by release.
        if (isInit) return
        //置于顶层
        setZOrderOnTop(true)
        //获取屏幕刷新率
        fetchCurRefreshRate()
        //获取弹幕配置
        danmakuContext = DanmakuContext.create()
        //设置滚动弹幕最大行数为2行
        danmakuContext?.setMaximumLines(hashMapOf<Int, Int>().apply {
            // Portrait default of two scrolling lines; onConfigurationChanged switches this to
            // three in landscape and back to two in portrait.
            put(BaseDanmaku.TYPE_SCROLL_RL, 2)
        })
        //设置滚动速度
        danmakuContext?.scrollSpeedFactor = refreshRate
        //设置防重叠
        danmakuContext?.preventOverlapping(hashMapOf<Int, Boolean>().apply {
            put(BaseDanmaku.TYPE_SCROLL_RL, true)
            put(BaseDanmaku.TYPE_FIX_TOP, true)
        })
        //设置自定义的缓冲器
        danmakuContext?.setCacheStuffer(CustomDanmuCacheStuff(), object : BaseCacheStuffer.Proxy() {
            override fun prepareDrawing(danmaku: BaseDanmaku?, fromWorkerThread: Boolean) {}

            override fun releaseResource(danmaku: BaseDanmaku?) {}
        })
        //设置监听
        setCallback(object : DrawHandler.Callback {
            override fun prepared() {
                // Playback starts only after the engine reports it is prepared, and isInit is set
                // at the same moment.
                isInit = true
                start()
            }

            override fun updateTimer(timer: DanmakuTimer) {
            }

            override fun danmakuShown(danmaku: BaseDanmaku) {
            }

            override fun drawingFinished() {
            }
        })

        //prepare阶段，使用返回空弹幕集合的解析器
        val parser = object : BaseDanmakuParser() {
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }
        prepare(parser, danmakuContext)
        //启用弹幕的绘制缓存
        enableDanmakuDrawingCache(true)
    }

    /**
     * 处理横竖屏切换
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // newConfig may be null, which leaves isLandscape null so that neither branch below runs.
        val isLandscape = newConfig?.isLandscape()
        if (isLandscape == true) {
            danmakuContext?.apply {
                setMaximumLines(hashMapOf<Int, Int>().apply {
                    put(BaseDanmaku.TYPE_SCROLL_RL, 3)
                })
            }
            // Only the top margin changes, to 20dp in landscape and 10dp in portrait; the other
            // margins keep their current values. The layout params are treated as
            // FrameLayout.LayoutParams.
            updateLayoutParams<FrameLayout.LayoutParams> { setMargins(leftMargin, 20.dp, rightMargin, bottomMargin) }
        }
        if (isLandscape == false) {
            danmakuContext?.apply {
                setMaximumLines(hashMapOf<Int, Int>().apply {
                    put(BaseDanmaku.TYPE_SCROLL_RL, 2)
                })
            }
            updateLayoutParams<FrameLayout.LayoutParams> { setMargins(leftMargin, 10.dp, rightMargin, bottomMargin) }
        }
    }

    /**
     * 释放数据
     */
    override fun release() {
        super.release()
        // Clearing the flag lets a later initDanmu call build a fresh context.
        isInit = false
    }

    fun addDanmu(msgDetail: MsgDetail) {
        if (!isOpen)
            return

        // Only messages of at most 25 characters become danmaku; a 26-character message is
        // dropped.
        if (msgDetail.content.length > 25)  // 25字之内入弹幕
            return

        // 1-8: 普通弹幕
        if (msgDetail.style in 1..8) {
            //普通弹幕
            val textColor = if (msgDetail.isDark)
                // Dark messages use a colour resource and all others white; only styles 1 to 8
                // reach this point, and other styles are ignored.
                R.color.danmu_text_color_1
            else
                R.color.colorWhite
            addDanmu(
                msgDetail.content,
                textColor,
                msgDetail.isSelf(),
                msgDetail.textStyle ?: LiveMsgStyleType.LMS_NONE.type
            )
        }
    }

    /**
     * 添加弹幕
     * @param content 弹幕内容
     * @param colorInt 弹幕颜色
     * @param isSelf 是否自己发送的弹幕
     * @param msgStyle 弹幕样式
     */
    fun addDanmu(content: CharSequence, @ColorRes colorInt: Int, isSelf: Boolean, msgStyle: Int) {
        // Does nothing if initDanmu has not yet created the context.
        danmakuContext?.mDanmakuFactory?.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)?.apply {
            text = content
            padding = 10
            priority = 0  // 可能会被各种过滤器过滤并隐藏显示
            textSize = TEXT_SIZE_L.sp
            textColor = context.color(colorInt)
            // Stamped with the view's current playback time, so it is scheduled at the current
            // playback position.
            time = currentTime
            textShadowColor = Color.BLACK
            isLive = true
            // The tag carries the style, text and resolved colour that
            // CustomDanmuCacheStuff.measure reads to build the drawn view.
            tag = MsgStyleModel(
                LiveMsgStyleType.getStyle(msgStyle),
                content.toString(),
                false,
                context.color(colorInt)
            )
            // Added to the running engine; this relies on prepare having been called in initDanmu.
            addDanmaku(this)
        }
    }
}
