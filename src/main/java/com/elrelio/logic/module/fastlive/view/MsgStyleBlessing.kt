/*
 * Draws a chat message as a cloud-shaped bubble with a gradient fill, a soft glow, a gold outline,
 * and then the text and icons on top. measureView must run first, because it sets overallWidth,
 * overallHeight and cloudSize, which drawView and the path builders read. On every drawView call
 * the gradient and the shared cloudPath are rebuilt for the current origin. The path is then
 * painted in three passes: glow and fill inside an offscreen layer, and the stroke outside it. The
 * base-class helpers finish with the text and icons.
 */
package com.elrelio.logic.module.fastlive.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import androidx.core.graphics.toColorInt
import com.elneren.common.ext.getDpFloat
import com.elneren.common.util.logD

class MsgStyleBlessing(
    model: MsgStyleModel
) : MsgViewStyleProxy(model) {
    /**
     * The blue color is never visible: setBackgroundColor installs a shader, and the shader
     * overrides the paint color while the paint alpha still applies.
     */
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.BLUE
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#FFDD65".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = 3f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Starts transparent; drawView sets its color, alpha and shadow layer on each draw.
     */
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        style = Paint.Style.FILL
        strokeWidth = 2f
    }

    private val cloudPath = Path()

    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

    /**
     * Empty space above the bubble body, kept inside overallHeight; the glow spills into it, so
     * the top needs no separate glowRadius.
     */
    private val marginTop = getDpFloat(10)

    private val glowRadius = getDpFloat(4)

    private var glowColor: Int = "#FFDD65".toColorInt()

    /**
     * Diameter of each scallop arc. It stays at 14dp for multi-line bubbles. For single-line
     * bubbles it becomes half the body height; for a body 40 high that gives 20, so the corner
     * arcs end 10 below the top and the single side bulge spans from 10 to 30.
     */
    private var cloudSize = getDpFloat(14)

    /**
     * Picks a two-color pair by style (lotus, goldfish, or a default for all other styles) and
     * builds a horizontal gradient along the bubble's vertical middle; past its ends the gradient
     * clamps to the edge colors.
     */
    private fun setBackgroundColor(drawLeft: Float, drawTop: Float) {
        val bgColors = when (model.styleType) {
            LiveMsgStyleType.LMS_PRAY_LOTUS -> {
                intArrayOf(
                    "#FFFF8B0F".toColorInt(),
                    "#FFFF330F".toColorInt()
                )
            }

            LiveMsgStyleType.LMS_PRAY_GOLDFISH -> {
                intArrayOf(
                    "#FFFF2A2E".toColorInt(),
                    "#FFE91683".toColorInt()
                )
            }

            else -> {
                intArrayOf(
                    "#FFFF3ACB".toColorInt(),
                    "#FF1575F5".toColorInt()
                )
            }
        }
        bgPaint.shader = LinearGradient(
            drawLeft, drawTop + marginTop + glowRadius + overallHeight * 0.5f,
            drawLeft + overallWidth, drawTop + marginTop + glowRadius + overallHeight * 0.5f,
            bgColors, null,
            Shader.TileMode.CLAMP
        )
        // 230 of 255 leaves the fill slightly translucent.
        bgPaint.alpha = 230
    }

    override fun measureView(
        viewWidth: Int,
        viewHeight: Int,
        paint: TextPaint?
    ) {
        // A 30dp floor keeps short messages wide enough for the corner and side arcs.
        calculateContentSize(viewWidth, glowRadius)
        if (contentWidth < getDpFloat(30)) {
            contentWidth = getDpFloat(30)
        }
        // Width reserves the glow on both sides, but height reserves it only at the bottom,
        // because marginTop already covers the top. For example, content of 20dp becomes 30, plus
        // 2 × paddingHorizontal, plus 8.
        overallWidth = contentWidth + paddingHorizontal * 2 + glowRadius * 2
        overallHeight = contextHeight + paddingVertical * 2 + marginTop + glowRadius
        if (!isMultipleLine) {
            cloudSize = (contextHeight + paddingVertical * 2) * 0.5f
        }
        logD("0-0-0-0-0-${model.content} ${viewWidth} ${contentWidth} ${contextHeight} ${overallWidth} ${overallHeight}")
    }

    /**
     * The order matters. The glow pass draws the path with a blurred shadow. The fill is drawn
     * over it without a shadow. Restoring the layer composites both. The stroke is drawn last and
     * outside the layer, so the fill cannot cover it.
     */
    override fun drawView(
        canvas: Canvas,
        drawLeft: Float,
        drawTop: Float,
    ) {
        setBackgroundColor(drawLeft, drawTop)
        // Ensures no shadow is left from an earlier use of this paint before the layer is opened.
        glowPaint.clearShadowLayer()
        val layerID = canvas.saveLayer(
            drawLeft, drawTop,
            drawLeft + overallWidth, drawTop + overallHeight,
            null,
            Canvas.ALL_SAVE_FLAG
        )
        bgPaint.setXfermode(xfermode)
        drawBubblePath(drawLeft, drawTop)
        glowPaint.setColor(glowColor)
        glowPaint.alpha = 180
        // A zero offset spreads the halo evenly by glowRadius around the path, which matches the
        // margins reserved in measureView.
        glowPaint.setShadowLayer(glowRadius, 0f, 0f, glowColor)
        canvas.drawPath(cloudPath, glowPaint)
        glowPaint.clearShadowLayer()
        canvas.drawPath(cloudPath, bgPaint)
        canvas.restoreToCount(layerID)
        canvas.drawPath(cloudPath, strokePaint)
        drawContentText(canvas, marginTop, drawLeft, drawTop)
        drawIconBitmap(canvas, cloudPath, marginTop, drawLeft, drawTop, drawLeft + overallWidth)
    }

    /**
     * 绘制路径
     */
    private fun drawBubblePath(
        drawLeft: Float,
        drawTop: Float
    ) {
        // The path object is reused across draws, so it must be reset or each draw would add
        // another contour.
        cloudPath.reset()
        // 内容区域
        val contentRectLeft = drawLeft + glowRadius + cloudSize
        val contentRectTop = drawTop + marginTop
        // Insetting by glowRadius + cloudSize means the outermost side bulge reaches exactly
        // overallWidth - glowRadius, leaving room for the halo.
        val contentRectRight = drawLeft + overallWidth - glowRadius - cloudSize
        val contextBottom = drawTop + overallHeight - glowRadius
        // 移动到左上角
        cloudPath.moveTo(contentRectLeft, contentRectTop)
        // 上边
        cloudPath.lineTo(contentRectRight, contentRectTop)
        // 右边
        drawRightCloudArcs(cloudPath, contentRectRight, contentRectTop, contextBottom)
        // 下边
        cloudPath.lineTo(contentRectLeft, contextBottom)
        // 左边
        drawLeftCloudArcs(cloudPath, contentRectLeft, contextBottom, contentRectTop)
        // The last arc ends at the start point, and closing makes the outline one continuous
        // contour with no gap at the join.
        cloudPath.close()
    }

    /**
     * 绘制右边
     */
    private fun drawRightCloudArcs(
        path: Path,
        right: Float,
        top: Float,
        bottom: Float
    ) {
        // 右上角
        path.arcTo(
            RectF(
                right - cloudSize * 0.5f, top,
                right + cloudSize * 0.5f, top + cloudSize
            ),
            270f,
            90f
        )
        // 右
        path.arcTo(
            RectF(
                right, top + cloudSize * 0.5f,
                right + cloudSize, top + cloudSize * 0.5f + cloudSize
            ),
            270f,
            180f
        )
        // 补直线
        if (isMultipleLine) {
            // For multi-line bubbles, cloudSize is smaller than the body, so the side bulge stops
            // short of the bottom corner; the following arcTo joins them with a straight vertical
            // edge.
            path.lineTo(
                right + cloudSize * 0.5f,
                top + cloudSize + cloudSize * 0.5f
            )
        }
        // 右下角
        path.arcTo(
            RectF(
                right - cloudSize * 0.5f,
                bottom - cloudSize, right + cloudSize * 0.5f, bottom
            ),
            0f,
            90f
        )
    }


    /**
     * 绘制左边
     */
    private fun drawLeftCloudArcs(
        path: Path,
        left: Float,
        bottom: Float,
        top: Float
    ) {
        // Half of cloudSize, which is the radius of each arc. The left side mirrors the right but
        // runs from bottom to top.
        val offset = cloudSize / 2
        // 左下角
        path.arcTo(
            RectF(
                left - offset, bottom - cloudSize,
                left + offset, bottom
            ),
            90f,
            90f
        )
        // 补直线
        if (isMultipleLine) {
            // As on the right side, multi-line bubbles get a straight edge between the bottom
            // corner and the side bulge, which here sits near the top.
            path.lineTo(
                left - offset, bottom - offset
            )
        }
        //左
        path.arcTo(
            RectF(
                left - cloudSize, top + offset,
                left, top + offset + cloudSize
            ),
            90f,
            180f
        )
        //左上角
        path.arcTo(
            RectF(
                left - offset, top,
                left + offset, top + cloudSize
            ),
            180f,
            90f
        )
    }
}
