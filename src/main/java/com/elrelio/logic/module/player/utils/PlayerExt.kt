/*
 * Lays out the player's child areas as rects and maps quality values to and from list indices.
 * onMeasureChild fills a shared RectObject with the video, camera, interaction, side panel,
 * control, subtitle and audio areas for landscape or portrait. It sizes the camera with the calc*
 * helpers and derives the player height from the 16:9 constant. The Rect extensions then turn
 * those rects into exact measure specs and view layouts. Each rect is built by setSize, which
 * writes only right and bottom, and then moved by offset, so every rect must start at the origin.
 */
package com.elrelio.logic.module.player.utils

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.appScreenHeight
import com.elneren.common.ext.appScreenWidth
import com.elneren.common.ext.dp
import com.elneren.common.util.dp2px
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.mdoel.RectObject
import com.elrelio.logic.module.player.mdoel.SCREEN_MODEL_FIRST_FULL
import com.elrelio.logic.module.player.mdoel.SCREEN_MODEL_FULL
import com.elrelio.logic.module.player.mdoel.VOD_STYLE_NORMAL
import kotlin.math.max
import kotlin.math.min

/**
 * 播放器扩展方法等
 *
 */

private const val CAMERA_ASPECT_RATIO = 1.3157895f // 视频比例

private const val RIGHT_SIDE_VIEW_RATIO = 0.37f  // 右侧播放器的比例

private const val SCREEN_ASPECT_RATIO = 1.7777778f    // 宽高比 16:9

/**
 * Size of the expand handle that onMeasureChild places beside the side column in landscape.
 */
private val expandViewWidth = 8.dp

private val expandViewHeight = 64.dp


private val landscapeSubMinWidth = 100.dp   // 横屏 video、im、camera 最小宽度

/**
 * 字幕高度
 */

private val SUBTITLE_HEIGHT_PORT = 40.dp

private val SUBTITLE_HEIGHT_LAND = 60.dp

/**
 * Uses raw screen coordinates, not view-local ones, against the full screen size; if 40dp is 120px
 * on a 1080-wide screen, any rawX above 960 counts as an edge.
 */
fun MotionEvent.isEdge(): Boolean {  // 距屏幕四边 40dp 以内视为边缘
    val touchEdge = 40f.dp2px()
    return rawX < touchEdge || rawX > ScreenUtils.getScreenWidth() - touchEdge || rawY < touchEdge || rawY > ScreenUtils.getScreenHeight() - touchEdge
}

/**
 * Rect as wide as the screen at 16:9; a 1080px-wide screen gives a height of 1080 / 1.7777778 =
 * 607.5, truncated to 607.
 */
fun getCoursePlayerSize() = Rect(
    0,
    0,
    ScreenUtils.getScreenWidth(),
    (ScreenUtils.getScreenWidth() / SCREEN_ASPECT_RATIO).toInt()
)

fun Rect.layout(view: View) {
    view.layout(left, top, right, bottom)
}

@JvmName("layoutRect")
fun layout(rect: Rect, view: View) = rect.layout(view)

/**
 * Raises 22.78% of the parent width to at least the minimum side width, then caps it at the width
 * a camera 40% of the parent height tall would need; 2000x1000 gives min(455.6, 526.3) = 455 when
 * the minimum is under 455px.
 */
fun calcCameraWidthOnLandscape(parentWidth: Int, parentHeight: Int): Int  //计算横屏时摄像头的宽度
= min(max(parentWidth * 0.2278f, landscapeSubMinWidth.toFloat()), parentHeight * 0.4f * CAMERA_ASPECT_RATIO).toInt()


/**
 * Same clamp with 40% of the width; onMeasureChild passes the 16:9 player height, not the screen
 * height, as parentHeight.
 */
fun calcCameraWidthOnPortrait(parentWidth: Int, parentHeight: Int): Int = //计算 出摄像头的 宽度
    min(max(parentWidth * 0.4f, landscapeSubMinWidth.toFloat()), parentHeight * 0.4f * CAMERA_ASPECT_RATIO).toInt()


/**
 * Takes the smaller of a 16:9 height and 40% of the parent height; 1080x2340 gives min(607.5, 936)
 * = 607.
 */
fun calcVideoHeightOnPortrait(parentWidth: Int, parentHeight: Int): Int = min(parentWidth / SCREEN_ASPECT_RATIO, parentHeight * 0.4f).toInt()

fun Context.calcVideoHeightOnPortrait() = calcVideoHeightOnPortrait(appScreenWidth, appScreenHeight)


/**
 * Leaves left and top unchanged, so width and height come out right only while the rect starts at
 * 0,0; callers offset afterwards.
 */
fun Rect.setSize(width: Int, height: Int) {
    right = width
    bottom = height
}

/**
 * EXACTLY specs force a child to the rect's size during measure, and Rect.layout then places it.
 */
fun Rect.makeMeasureWidth(): Int = MeasureSpec.makeMeasureSpec(width(), MeasureSpec.EXACTLY)
fun Rect.makeMeasureHeight(): Int = MeasureSpec.makeMeasureSpec(height(), MeasureSpec.EXACTLY)
@JvmName("makeMeasureWidthOf") fun makeMeasureWidth(rect: Rect): Int = rect.makeMeasureWidth()
@JvmName("makeMeasureHeightOf") fun makeMeasureHeight(rect: Rect): Int = rect.makeMeasureHeight()

fun FrameLayout.generateMatchLayoutParams(): FrameLayout.LayoutParams {
    return FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
}

/**
 * Width still matches the parent despite the name; only the height wraps.
 */
fun FrameLayout.generateWrapLayoutParams(): FrameLayout.LayoutParams {
    return FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
}

/**
 * Each orientation reads only its own flags: portrait ignores hasInteraction, isSelected and
 * isShowRightSide and uses its own 16:9 height instead of height, while landscape ignores
 * canAudioPlay.
 */
fun MBATXVodPlayer.onMeasureChild(
    landscape: Boolean, style: Int, hasCameraVideo: Boolean, hasInteraction: Boolean,
    hasSubtitle: Boolean, canAudioPlay: Boolean, isSelected: Boolean, isShowRightSide: Boolean,
    rectObject: RectObject, width: Int, height: Int
) {
    // The resets must come before any sizing, because setSize keeps left and top and offset adds
    // to them.
    rectObject.setEmpty()

    rectObject.clearUntouchableRect()
    if (landscape) {
        // The side panel takes 37% of the width on the right; width 1000 gives a 370px panel
        // spanning x 630..1000 beside a 630px video.
        if (isShowRightSide) {                                 // 右侧栏
            val rightSideWidth = (width.times(RIGHT_SIDE_VIEW_RATIO)).toInt()
            val mainVideoWidth = width - rightSideWidth          // 主播放器的宽度
            rectObject.videoRect.setSize(mainVideoWidth, height)
            rectObject.rightSideRect.setSize(rightSideWidth, height)
            rectObject.rightSideRect.offset(mainVideoWidth, 0)
            rectObject.addUntouchableRect(rectObject.rightSideRect)
        } else {
            // 横屏模式
            if ((hasCameraVideo || hasInteraction) && style == VOD_STYLE_NORMAL) {
                //选中时显示侧边小窗口，否则其宽度为 0
                val camereaWidth = if (isSelected) calcCameraWidthOnLandscape(width, height) else 0
                // Height follows the camera ratio, so a 455px-wide camera is 455 / 1.3157895 =
                // 345px tall. When not selected, a width of 0 leaves the side rects empty and the
                // video fills the whole width.
                val camereaHeight = (camereaWidth / CAMERA_ASPECT_RATIO).toInt()
                val videoWidth = width - camereaWidth
                rectObject.cameraRect.setSize(camereaWidth, camereaHeight)
                rectObject.cameraRect.offset(videoWidth, 0)
                rectObject.videoRect.setSize(videoWidth, height)
                // The interaction column sits under the camera when there is one and otherwise
                // takes the full height; with height 1000 and a 345px camera it spans y 345..1000.
                val imHeight = if (hasCameraVideo) height - camereaHeight else height
                rectObject.imRect.setSize(camereaWidth, imHeight)
                rectObject.imRect.offset(videoWidth, if (hasCameraVideo) camereaHeight else 0)

                rectObject.expandRect.right = expandViewWidth
                rectObject.expandRect.bottom = expandViewHeight
                // When selected, the handle sits on the boundary between the video and the side
                // column; otherwise it hugs the right screen edge. Either way it is centered
                // vertically.
                if (isSelected) {
                    rectObject.expandRect.offset(
                        rectObject.imRect.left,
                        (height - rectObject.expandRect.height()) / 2
                    )

                } else {
                    rectObject.expandRect.offset(
                        width - rectObject.expandRect.width(),
                        (height - rectObject.expandRect.height()) / 2
                    )
                }
                rectObject.setExpandViewTouchRect()
                // Only the interaction column is registered as untouchable, not the camera rect.
                rectObject.addUntouchableRect(rectObject.imRect)


            } else {
                rectObject.videoRect.setSize(width, height)
            }
        }

        // Controls and the play-status overlay cover the whole area, including any side column.
        rectObject.controlRect.setSize(width, height)
        rectObject.playStatusRect.setSize(width, height)
        // The subtitle band spans the full width at the bottom, so it also runs under any side
        // column.
        if (hasSubtitle) {
            rectObject.subtitleRect.setSize(width, SUBTITLE_HEIGHT_LAND)
            rectObject.subtitleRect.offset(0, height - SUBTITLE_HEIGHT_LAND)

        }
    }
    if (!landscape) {
        // The portrait player height depends only on width; a width of 1080 gives 607.
        val playerHeight = (width / SCREEN_ASPECT_RATIO).toInt()
        // The camera is pinned to the player's top-right corner; hasInteraction plays no part
        // here.
        if (hasCameraVideo && style == VOD_STYLE_NORMAL) {
            val camereaWidht = calcCameraWidthOnPortrait(width, playerHeight)
            rectObject.cameraRect.setSize(camereaWidht, (camereaWidht / CAMERA_ASPECT_RATIO).toInt())
            rectObject.cameraRect.offset(width - camereaWidht, 0)
        }
        rectObject.videoRect.setSize(width, playerHeight)
        rectObject.controlRect.setSize(width, playerHeight)
        rectObject.playStatusRect.setSize(width, playerHeight)
        if (hasSubtitle) {
            rectObject.subtitleRect.setSize(width, SUBTITLE_HEIGHT_PORT)
            rectObject.subtitleRect.offset(0, playerHeight - SUBTITLE_HEIGHT_PORT)
        }

        // The audio area matches the whole portrait player.
        if (canAudioPlay) {
            rectObject.audioRect.setSize(width, playerHeight)    // 音频播放区域
        }
    }

}

@JvmName("onMeasureChildOf")
fun onMeasureChild(
    player: MBATXVodPlayer, landscape: Boolean, style: Int, hasCameraVideo: Boolean, hasInteraction: Boolean,
    hasSubtitle: Boolean, canAudioPlay: Boolean, isSelected: Boolean, isShowRightSide: Boolean,
    rectObject: RectObject, width: Int, height: Int
) = player.onMeasureChild(
    landscape, style, hasCameraVideo, hasInteraction, hasSubtitle, canAudioPlay, isSelected, isShowRightSide,
    rectObject, width, height
)

         //type 0- > 540  1->720  2->1080  3->5

fun adjustBitrate(index: Int) : Int {

    // Maps a list index to a quality value; any unknown index falls back to 720.
    return when (index) {
        0 -> 540
        1 -> 720
        2 -> 1080
        3 -> 5
        else -> 720
    }
}

/**
 * Reverses adjustBitrate, so 5, 540, 720 and 1080 round-trip; any other quality maps to index 1,
 * which is 720.
 */
fun adjustBitrateIndex(quality: Int):Int {
    return when (quality) {
        5 -> 3
        540 -> 0
        720 -> 1
        1080 -> 2
        else -> 1
    }
}

/**
 * Positions 1 and 3 are landscape; every other value, including 0 and 2, counts as portrait.
 */
fun MBATXVodPlayer.isLandscape(pos: Int): Boolean = pos == SCREEN_MODEL_FULL || SCREEN_MODEL_FIRST_FULL == pos
@JvmName("isLandscapeOf") fun isLandscape(player: MBATXVodPlayer, pos: Int): Boolean = player.isLandscape(pos)
