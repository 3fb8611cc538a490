/*
 * Holds the sizing and drawing steps shared by message bubble styles. A subclass calls
 * calculateContentSize from measureView, which fills contentWidth, contextHeight, isMultipleLine
 * and staticLayout. It then calls drawContentText and drawIconBitmap from drawView. Text is drawn
 * either as a single line with drawText or, when it is too wide for the view, as a StaticLayout
 * wrapped to the free width. Icons are read from MsgCustomStyleIconCache and skipped when the
 * cache has none.
 */
package com.elrelio.logic.module.fastlive.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.graphics.withTranslation

import com.elneren.common.ext.dpFloat

abstract class MsgViewStyleProxy(model: MsgStyleModel) {
    val model = model

    /**
     * Subclasses set this in measureView; it stays zero until then.
     */
    open var overallWidth = 0f
    open var overallHeight = 0f

    protected var isMultipleLine = false //是否是以多行模式显示文字
    protected var contentWidth = 0f// 内容所占宽度
    protected var contextHeight = 0f// 内容的高
    protected var staticLayout: StaticLayout? = null // 多行模式时，用来画文字
    protected var paddingHorizontal = 20.dpFloat
    protected var paddingVertical = 10.dpFloat
    protected val textPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            // A model textSize of 0 counts as unset and falls back to 36 pixels.
            textSize = if (model.textSize == 0f) 36f else model.textSize
            color = Color.WHITE
            style = Paint.Style.FILL
            strokeWidth = 2f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
    }

    abstract fun measureView(viewWidth: Int, viewHeight: Int, paint: TextPaint?)
    abstract fun drawView(canvas: Canvas, left: Float, top: Float)

    protected fun drawContentText(canvas: Canvas, marginTop: Float, left: Float, top: Float) {
        val textLeft = left + paddingHorizontal
        // In single-line mode y is the baseline, placed contextHeight below the padded top, so the
        // glyph bounds from setSingeLine roughly fill the content box.
        if (isMultipleLine) {
            val textTop = top + marginTop + paddingVertical
            canvas.withTranslation(textLeft, textTop) {
                staticLayout?.draw(this)
            }
        } else {
            val y = top + marginTop + paddingVertical + contextHeight - 2f // -2f 是为了把包裹高度适当往上移动2个像素。这样能让包裹尽量把文字包住
            canvas.drawText(model.content, textLeft, y, textPaint)
        }
    }

    protected fun drawIconBitmap(
        canvas: Canvas,
        path: Path,
        marginTop: Float,
        left: Float,
        top: Float,
        right: Float
    ) {
        // 祝福词才有左右水印
        if (LiveMsgStyleType.isBlessing(model.styleType)) {
            // 绘制水印时，先裁剪文字背景
            val savedCount = canvas.save()
            // Clipping to the bubble path keeps the watermarks inside the rounded background, and
            // the early returns inside try still restore the canvas through finally.
            canvas.clipPath(path)
            try {
                val iconLeftWatermark =
                    MsgCustomStyleIconCache.iconLeftWatermark ?: return
                val iconRightWatermark =
                    MsgCustomStyleIconCache.iconRightWatermark ?: return

                val rectTop = top + marginTop
                val rectLeftLeft = left
                val rectLeftTop = rectTop
                val rectLeftRight = left + iconLeftWatermark.width
                val rectLeftBottom = rectTop + iconLeftWatermark.height
                val leftWatermarkDes =
                    RectF(
                        rectLeftLeft,
                        rectLeftTop,
                        rectLeftRight,
                        rectLeftBottom
                    )
                // Both watermarks keep their bitmap size and are pinned to the top corners of the
                // bubble, starting at top + marginTop.
                val rectRightLeft = right - iconRightWatermark.width
                val rectRightTop = rectTop
                val rectRightRight = right
                val rectRightBottom = rectTop + iconRightWatermark.height
                val rightWatermarkDes =
                    RectF(
                        rectRightLeft,
                        rectRightTop,
                        rectRightRight,
                        rectRightBottom
                    )
                // 画水印
                canvas.drawBitmap(iconLeftWatermark, null, leftWatermarkDes, null)
                canvas.drawBitmap(iconRightWatermark, null, rightWatermarkDes, null)
            } finally {
                canvas.restoreToCount(savedCount)
            }
        }
        // Types with no icon, and icons not yet cached, end the method here after any watermarks
        // are drawn.
        val bitmap = when (model.styleType) {
            LiveMsgStyleType.LMS_PRAY_LANTERN -> MsgCustomStyleIconCache.iconLantern
            LiveMsgStyleType.LMS_PRAY_GOLDFISH -> MsgCustomStyleIconCache.iconGoldfish
            LiveMsgStyleType.LMS_PRAY_LOTUS -> MsgCustomStyleIconCache.iconLotus
            LiveMsgStyleType.LMS_VIP -> MsgCustomStyleIconCache.iconVIP
            else -> return
        } ?: return
        // 图标画在右上角
        val iconLeft = right - bitmap.width
        val iconTop = top
        val iconRight = right
        val iconBottom = iconTop + bitmap.height
        val iconBottomRightDes = RectF(
            iconLeft,
            iconTop,
            iconRight,
            iconBottom
        )
        canvas.drawBitmap(bitmap, null, iconBottomRightDes, null)
    }

    /**
     * 计算内容文本的宽高
     */
    protected fun calculateContentSize(viewWidth: Int, extWidth: Float) {
        contentWidth = textPaint.measureText(model.content)
        // Text wraps only when the model allows it and a nonzero view width is known; otherwise it
        // stays on one line however wide it is.
        if (model.isEnabledMultipleLine && viewWidth != 0) { // 如果开启了多行模式
            val maxTextWidth =
                viewWidth - (paddingHorizontal * 2) - (extWidth * 2) // 计算文本最大宽度(控件宽度-两边间距)
            if (contentWidth > maxTextWidth) {// 文字宽度 > 最大文本宽度，如果是Android 6.0+,用动态布局渲染多行文字
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    staticLayout = StaticLayout.Builder.obtain(
                        model.content, 0, model.content.length, textPaint,
                        maxTextWidth.toInt()
                    )
                        .setLineSpacing(20f, 1f) // 设置行间距和（真实行间距 = spacingadd + 字中默认行间距 * spacingmult）
                        .build()
                } else {
                    setSingeLine()
                    return
                }
                // contentWidth becomes the layout width, which is the wrap width rather than the
                // measured text width, and contextHeight becomes the full multi-line height
                // including the added 20 spacing.
                contentWidth = staticLayout!!.width.toFloat()
                contextHeight = staticLayout!!.height.toFloat()
                isMultipleLine = true
            } else {
                setSingeLine()
            }
        } else {
            setSingeLine()
        }
    }

    /**
     * Height comes from the tight glyph bounds rather than the font ascent and descent, so it
     * changes with the characters in the content.
     */
    private fun setSingeLine() {
        val rect = Rect()
        textPaint.getTextBounds(model.content, 0, model.content.length, rect)
        contextHeight = rect.height().toFloat()
        isMultipleLine = false
    }

}
