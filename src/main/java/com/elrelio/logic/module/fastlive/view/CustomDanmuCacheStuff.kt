/*
 * Draws each danmaku as a custom styled view rather than plain text. measure builds a
 * MsgViewStyleProxy from the danmaku's MsgStyleModel tag, copies the proxy's overall size into the
 * danmaku's paint width and height, and keeps the proxy for that danmaku. drawDanmaku then draws
 * the proxy stored for the danmaku being drawn, so measure must run first.
 */
package com.elrelio.logic.module.fastlive.view

import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import java.util.Collections
import java.util.WeakHashMap

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

/**
 * 自定义弹幕内容
 */
class CustomDanmuCacheStuff : BaseCacheStuffer() {

    private val proxies: MutableMap<BaseDanmaku, MsgViewStyleProxy> =
        Collections.synchronizedMap(WeakHashMap())

    override fun measure(danmu: BaseDanmaku?, paint: TextPaint?, fromWorkerThread: Boolean) {
        // Danmaku whose tag is not a MsgStyleModel are left unmeasured, and no proxy is stored for
        // them, so nothing is drawn for them.
        val viewStyleModel = danmu?.tag as? MsgStyleModel ?: return
        val proxy = MsgViewStyleFactory.createFromModel(viewStyleModel)
        proxy.measureView(0, 0, paint)
        danmu.paintWidth = proxy.overallWidth
        danmu.paintHeight = proxy.overallHeight
        proxies[danmu] = proxy
    }

    override fun drawDanmaku(
        danmu: BaseDanmaku?,
        canvas: Canvas?,
        left: Float,
        top: Float,
        fromWorkerThread: Boolean,
        displayer: AndroidDisplayer.DisplayerConfig
    ) {
        if (canvas == null) return

        canvas.drawColor(Color.TRANSPARENT)
        danmu?.let { proxies[it] }?.drawView(canvas, left, top)
    }

    override fun clearCaches() {
        /*do nothing*/
    }
}
