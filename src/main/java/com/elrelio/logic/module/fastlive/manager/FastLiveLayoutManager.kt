/*
 * Computes the sizes, positions and visibility of the child views of a video screen in floating,
 * landscape or portrait mode. A caller passes one Rect per child to onMeasureChild, which sizes
 * and offsets each Rect in place and then stores the mode flags that calcLiveWaterMarkSize reads
 * later. When the override rect differs from the one measured last time, onChangeRect receives the
 * sub-stream rect, and forceOnceChangeRect replays the last stored rect. The expand and collapse
 * animators slide the side column sideways and clear its translation when they end.
 */
package com.elrelio.logic.module.fastlive.manager

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.module.fastlive.view.FastLiveRootView
import com.elrelio.logic.module.fastlive.view.LiveControlView
import com.elrelio.logic.module.fastlive.view.LiveImView
import com.elrelio.logic.module.fastlive.view.LiveMessageView
import kotlin.math.max
import kotlin.math.min

class FastLiveLayoutManager {

    /**
     * Mode flags are copied at the end of each onMeasureChild, so calcLiveWaterMarkSize always
     * reflects the most recent measure.
     */
    var isExpand: Boolean = false
    var isFloating: Boolean = false
    var isLandscape: Boolean = false

    /**
     * Fires when the override rect differs from the previous measure, and again on every
     * forceOnceChangeRect.
     */
    var onChangeRect: ((rect: Rect) -> Unit)? = null

    private val expandViewWidth = getDp(8)

    /* camera params*/
    private val cameraMinWidthOnLandscape = getDp(150)

    private val expandViewHeight = getDp(64)

    private val cameraMinWidthOnPortrait = getDp(100)

    /**
     * Width-to-height ratio of the camera panel: heights are derived as width divided by it, and
     * width caps as height times it.
     */
    private val cameraAspectRatio = 1.3157895f

    /**
     * Also used as a width fraction in calcCameraWidthOnPortrait, not only as a height fraction.
     */
    private val cameraMaxHeightPercent = 0.3445f

    private val cameraMinWidthPercentOnLandscape = 0.2278f

    private val screenAspectRatio = 16f / 9f

    private val liveWatermarkRatio = 0.166f

    /* live watermark params*/
    private val liveWatermarkPortraitRatio = 0.320f

    private val liveWatermarkLandscapeRatio = 0.220f

    private val liveWatermarkLandscapeExpandRatio = 0.300f

    val liveWatermarkOffset = getDp(16)

    /**
     * Override rect from the previous onMeasureChild; it starts empty, so the first measure that
     * yields a non-empty override rect fires onChangeRect.
     */
    private val lastVideoRect = Rect()

    private fun calcCameraWidthOnLandscape(parentWidth: Int, parentHeight: Int): Int {
        val pWidth = parentWidth.toFloat()
        val pHeight = parentHeight.toFloat()

        // Width left beside a full-height 16:9 video; for a 2400x1080 parent this is 2400 - 1920 =
        // 480, and it goes negative on narrower parents.
        val yFixWidth = pWidth - (pHeight * screenAspectRatio)

        // use the width left beside a full-height 16:9 video if it is wide enough
        return if (yFixWidth >= cameraMinWidthOnLandscape) {
            yFixWidth.toInt()
        } else {
            // Otherwise take 22.78% of the width, at least the landscape minimum, capped so the
            // camera height stays within 34.45% of the parent height; for 1920x1080 with a 300
            // minimum, minWidth is 437.4 and the cap is about 489.6, so the result is 437.
            val minWidth = max(pWidth.times(cameraMinWidthPercentOnLandscape), cameraMinWidthOnLandscape.toFloat())
            min(minWidth, pHeight.times(cameraMaxHeightPercent).times(cameraAspectRatio)).toInt()
        }
    }

    private fun calcCameraWidthOnPortrait(parentWidth: Int, parentHeight: Int): Int {
        val pWidth = parentWidth.toFloat()
        val pHeight = parentHeight.toFloat()

        // Same shape as the landscape fallback; onMeasureChild passes the video band height as
        // parentHeight, so the camera height (width / ratio) never exceeds 34.45% of that band.
        return min(
                max(pWidth.times(cameraMaxHeightPercent), cameraMinWidthOnPortrait.toFloat()),
                pHeight.times(cameraMaxHeightPercent).times(cameraAspectRatio))
                .toInt()
    }

    private fun calcVideoHeightOnPortrait(parentWidth: Int, parentHeight: Int): Int {
        val pWidth = parentWidth.toFloat()
        val pHeight = parentHeight.toFloat()

        // The portrait video band takes the 16:9 height for the full width unless that exceeds
        // 34.45% of the parent height; 1080x2400 gives min(607.5, 826.8) = 607.
        return min(
                pWidth.div(screenAspectRatio),
                pHeight.times(cameraMaxHeightPercent)
        ).toInt()
    }

    private fun calcLiveWatermarkWidthOnPortrait(parentWidth: Int): Int {
        return (parentWidth * liveWatermarkPortraitRatio).toInt()
    }

    private fun calcLiveWatermarkWidthOnLandscape(parentWidth: Int): Int {
        return (parentWidth * liveWatermarkLandscapeRatio).toInt()
    }

    private fun calcLiveWatermarkWidthOnLandscapeExpand(parentWidth: Int): Int {
        return (parentWidth * liveWatermarkLandscapeExpandRatio).toInt()
    }

    /**
     * Height keeps a fixed ratio to width and is truncated, so a 720-wide watermark is 119 high.
     */
    private fun calcLiveWatermarkHeight(watermarkWidth: Int): Int {
        return (watermarkWidth * liveWatermarkRatio).toInt()
    }

    /**
     * Depends on the flags stored by the last onMeasureChild; floating portrait returns 0x0. For a
     * 2400-wide landscape parent, expanded gives 720x119 and collapsed gives 528x87.
     */
    fun calcLiveWaterMarkSize(maxWidth: Int, maxHeight: Int): Pair<Int, Int> {
        return if (isLandscape) {
            val width = if (isExpand)
                calcLiveWatermarkWidthOnLandscapeExpand(maxWidth)
            else
                calcLiveWatermarkWidthOnLandscape(maxWidth)
            val height = calcLiveWatermarkHeight(width)

            Pair(width, height)
        } else {
            if (isFloating) {
                Pair(0, 0)
            } else {
                val width = calcLiveWatermarkWidthOnPortrait(maxWidth)
                val height = calcLiveWatermarkHeight(width)

                Pair(width, height)
            }
        }
    }

    /**
     * Each rect must arrive with left and top at zero, because only right and bottom are written
     * and offsets are then added on top. A reused rect would therefore keep stale edges.
     */
    fun onMeasureChild(
            floating: Boolean,
            landscape: Boolean,
            parentView: FastLiveRootView,
            videoContainer: FrameLayout,
            subStreamContainer: FrameLayout,
            overrideContainer: FrameLayout,
            imContainer: FrameLayout,
            imView: LiveImView,
            expandView: ImageView,
            messageView: LiveMessageView,
            controlView: LiveControlView,
            parentWidth: Int,
            parentHeight: Int,
            videoRect: Rect,
            subStreamRect: Rect,
            imRect: Rect,
            expandRect: Rect,
            messageRect: Rect,
            controlRect: Rect,
            overrideRect: Rect,
            openCamera: Boolean,
    ) {
        // Floating mode shows only the sub-stream and message views, both filling the parent; the
        // other rects are left as they were passed in.
        if (floating) {
            subStreamContainer.visible()
            videoContainer.gone()

            imContainer.gone()
            expandView.gone()
            messageView.visible()
            controlView.gone()

            messageRect.right = parentWidth
            messageRect.bottom = parentHeight

            subStreamRect.right = parentWidth
            subStreamRect.bottom = parentHeight

        } else {

            subStreamContainer.visible()

            // Camera container visibility follows openCamera, yet in portrait its rect is sized
            // from the video view count alone.
            if (openCamera) {
                videoContainer.visible()
            } else {
                videoContainer.gone()
            }
            overrideContainer.visible()

            imContainer.visible()
            expandView.visible()
            messageView.visible()
            controlView.visible()

            if (landscape) {
                expandRect.right = expandViewWidth
                expandRect.bottom = expandViewHeight

                // The handle's selected state decides whether the side column is expanded; the
                // same value is stored into isExpand at the end.
                val isExpand = expandView.isSelected
                val otherWidth = calcCameraWidthOnLandscape(parentWidth, parentHeight)
                val videoWidth: Int
                val videoHeight: Int
                val channelHeight: Int
                // With a camera, the side column stacks the camera above the chat. Without one,
                // the chat takes the full column height and the chat view shows the online info
                // itself.
                if (parentView.getVideoViewCount() > 0 && openCamera) {
                    imView.setShowOnlineOnLandscape(false)

                    // video
                    videoHeight = (otherWidth / cameraAspectRatio).toInt()
                    videoWidth = otherWidth

                    // channel
                    channelHeight = parentHeight - videoHeight
                } else {
                    imView.setShowOnlineOnLandscape(true)

                    // video
                    videoHeight = 0
                    videoWidth = 0

                    // channel
                    channelHeight = parentHeight - videoHeight
                }
                // Expanded, the sub-stream shrinks to leave room for the side column on the right;
                // collapsed, it spans the whole width and the side column is offset past the right
                // edge.
                val subStreamWidth = parentWidth - if (isExpand) {
                    otherWidth
                } else {
                    0
                }

                videoRect.right = videoWidth
                videoRect.bottom = videoHeight

                subStreamRect.right = subStreamWidth
                subStreamRect.bottom = parentHeight

                overrideRect.right = subStreamWidth
                overrideRect.bottom = parentHeight

                imRect.right = otherWidth
                imRect.bottom = channelHeight

                messageRect.right = parentWidth
                messageRect.bottom = parentHeight

                controlRect.right = parentWidth
                controlRect.bottom = parentHeight

                // The camera and chat start at the sub-stream's right edge, with the chat placed
                // below the camera.
                videoRect.offset(subStreamWidth, 0)
                imRect.offset(subStreamWidth, videoHeight)

                // The handle sits at the column's left edge when expanded, or flush with the
                // parent's right edge when collapsed, vertically centred in both cases.
                if (isExpand) {
                    expandRect.offset(
                            imRect.left,
                            (parentHeight - expandRect.height()) / 2)
                } else {
                    expandRect.offset(
                            parentWidth - expandRect.width(),
                            (parentHeight - expandRect.height()) / 2)
                }

                // The chat area is registered with the control view only while the chat view is
                // visible.
                if (imView.visibility == View.VISIBLE)
                    controlView.addUntouchableRect(imRect)
            } else {

                // video
                val videoHeight = calcVideoHeightOnPortrait(parentWidth, parentHeight)

                // channel
                val channelHeight = parentHeight - videoHeight

                // camera
                val videoWidth: Int
                val cameraHeight: Int
                // Portrait camera size depends only on the video view count, not on openCamera;
                // the offset below pins it to the top-right corner of the video band.
                if (parentView.getVideoViewCount() > 0) {
                    videoWidth = calcCameraWidthOnPortrait(parentWidth, videoHeight)
                    cameraHeight = (videoWidth / cameraAspectRatio).toInt()
                } else {
                    videoWidth = 0
                    cameraHeight = 0
                }

                videoRect.right = videoWidth
                videoRect.bottom = cameraHeight

                subStreamRect.right = parentWidth
                subStreamRect.bottom = videoHeight

                overrideRect.right = parentWidth
                overrideRect.bottom = videoHeight

                imRect.right = parentWidth
                imRect.bottom = channelHeight

                messageRect.right = parentWidth
                messageRect.bottom = videoHeight

                controlRect.right = parentWidth
                controlRect.bottom = videoHeight

                // The chat fills the height below the video band.
                imRect.offset(0, videoHeight)
                videoRect.offset(parentWidth - videoWidth, 0)
            }
        }

        this.isExpand = expandView.isSelected
        this.isFloating = floating
        this.isLandscape = landscape

        // The change is detected on the override rect but the sub-stream rect is delivered; in
        // both docked layouts the two have the same size.
        if (isTransformation(lastVideoRect, overrideRect)) {
            onChangeRect?.invoke(subStreamRect)
        }
        lastVideoRect.set(overrideRect)
    }

    /**
     * Replays the stored override rect even when nothing changed since the last measure.
     */
    fun forceOnceChangeRect() {
        onChangeRect?.invoke(lastVideoRect)
    }

    /**
     * Slides the camera, chat and handle left by one column width as the value runs from 0 to 1,
     * then zeroes the translation on end so the views rest at their laid-out positions.
     */
    fun createExpandAnim(
            parentView: FastLiveRootView,
            subStreamContainer: FrameLayout,
            imContainer: FrameLayout,
            videoContainer: FrameLayout,
            expandView: ImageView,
            controlView: LiveControlView,
            messageView: LiveMessageView
    ): Animator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float

            videoContainer.translationX = -videoContainer.width * value
            imContainer.translationX = -imContainer.width * value
            // The handle moves by the chat width rather than its own, so it stays attached to the
            // column's left edge.
            expandView.translationX = -imContainer.width * value
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                videoContainer.translationX = 0f
                imContainer.translationX = 0f
                expandView.translationX = 0f
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })

        return animator
    }

    /**
     * Mirror of createExpandAnim running from 1 to 0: the views start one column width to the left
     * and slide back to zero translation.
     */
    fun createCollapseAnim(
            parentView: FastLiveRootView,
            subStreamContainer: FrameLayout,
            imContainer: FrameLayout,
            videoContainer: FrameLayout,
            expandView: ImageView,
            controlView: LiveControlView,
            messageView: LiveMessageView
    ): Animator {
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float

            videoContainer.translationX = -videoContainer.width * value
            imContainer.translationX = -imContainer.width * value
            expandView.translationX = -imContainer.width * value
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                videoContainer.translationX = 0f
                imContainer.translationX = 0f
                expandView.translationX = 0f
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })

        return animator
    }

    /**
     * True when any edge differs; equal rects, including two empty ones, suppress the callback.
     */
    private fun isTransformation(from: Rect, toRect: Rect)
            = from.left != toRect.left
            || from.top != toRect.top
            || from.right != toRect.right
            || from.bottom != toRect.bottom

}
