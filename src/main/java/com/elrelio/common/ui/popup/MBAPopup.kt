/*
 * Shows a popup anchored to a target view, inflating a caller's layout inside a PopupContainer
 * whose arrow points back at the target. The builder-style setters only store settings, which take
 * effect when the layer attaches. onAttach inflates and measures the content; unless custom fit
 * mode is on, calcPopupAlignAndArrow then picks the arrow side and horizontal alignment from the
 * free space around the target. In custom fit mode, calcArrowFromLayout runs in onAppear instead
 * and uses the laid-out positions. Both store arrowX and arrowY, which are also the pivot for the
 * zoom animations.
 */
package com.elrelio.common.ui.popup

import android.animation.Animator
import android.app.Activity
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.elneren.common.util.logD
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * When activity is null, the layer is built on the target view's context.
 */
class MBAPopup(
    private val targetView: View,
    activity: Activity? = null
) : PopupLayer(activity ?: targetView.context) {

    /**
     * Stays 0 until setContentView is called, and the first onAttach inflates it, so it must be set
     * before the popup first attaches.
     */
    @LayoutRes
    private var popupContentId: Int = 0
    /**
     * Copied into the container when the container is first resolved. calcPopupAlignAndArrow
     * overwrites the container's side, so this value only decides the result in custom fit mode.
     */
    private var popupContainerArrowGravity: PopupContainer.Gravity = PopupContainer.Gravity.NONE
    private lateinit var popupContentView: View
    @ColorInt
    private var popupContainerBackgroundColor: Int = 0

    private var customFitMode: Boolean = false
    private var dismissOnActivityConfigurationChange: Boolean = false

    /**
     * Resolved on first access, which copies the colour and arrow side into the container once.
     * setBackgroundColor and arrowGravity calls made after that access no longer reach the view.
     */
    private val popupContainer by lazy {
        requireView<PopupContainer>(
            com.elrelio.common.ui.R.id.popup_mba_container
        ).apply {
            backgroundColorInt(popupContainerBackgroundColor)
            popupArrowGravity = popupContainerArrowGravity
        }
    }

    /**
     * Arrow tip position in the container's coordinates; the zoom animators use it as pivot so the
     * popup grows out of the arrow.
     */
    private var arrowX = 0F
    private var arrowY = 0F

    init {

        viewHolder.setTarget(targetView)
        // The wrapper layout must contain the view with id popup_mba_container, because
        // popupContainer looks it up by that id.
        contentView(com.elrelio.common.ui.R.layout.layout_mba_popup)

        contentAnimator(object : Layer.AnimatorCreator {
            // Reads arrowX and arrowY when the animator is created, so it uses whatever the last
            // calcPopup call stored. Before any calculation both are 0, the container's top-left
            // corner.
            override fun createInAnimator(target: View): Animator {
                logD("arrowX$arrowX,arrowY=$arrowY")
                return AnimatorHelper.createZoomAlphaInAnim(
                    target,
                    arrowX.toInt(),
                    arrowY.toInt()
                )
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createZoomAlphaOutAnim(
                    target,
                    arrowX.toInt(),
                    arrowY.toInt()
                )
            }
        })
    }

    fun setContentView(@LayoutRes layoutId: Int): MBAPopup {
        popupContentId = layoutId
        return this
    }

    fun setBackgroundColor(@ColorRes colorRes: Int): MBAPopup {
        // Resolves the resource against the layer's activity right away and keeps only the colour
        // int.
        popupContainerBackgroundColor = ContextCompat.getColor(activity, colorRes)
        return this
    }

    /**
     * Skips the automatic placement in onAttach and defers arrow placement to calcArrowFromLayout
     * in onAppear, leaving alignment to the caller.
     */
    fun customFitMode(): MBAPopup {
        this.customFitMode = true
        return this
    }

    fun dismissOnActivityConfigurationChange() : MBAPopup {
        this.dismissOnActivityConfigurationChange = true
        return this
    }

    fun arrowGravity(gravity: PopupContainer.Gravity): MBAPopup {
        popupContainerArrowGravity = gravity
        return this
    }

    override fun onAttach() {
        if (!::popupContentView.isInitialized) {
            popupContentView =
                LayoutInflater.from(popupContainer.context).inflate(popupContentId, popupContainer, true)
        }

        // Measuring the whole child at the decor's exact size gives the container a measured size
        // before layout, which calcPopupAlignAndArrow needs to choose the side and arrow offset.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            viewHolder.decor.width,
            View.MeasureSpec.EXACTLY
        )
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            viewHolder.decor.height,
            View.MeasureSpec.EXACTLY
        )
        viewHolder.child.measure(widthMeasureSpec, heightMeasureSpec)
        if (!customFitMode) {
            calcPopupAlignAndArrow(
                popupWidth = popupContainer.measuredWidth,
                popupHeight = popupContainer.measuredHeight
            )
        }
        // Called last so the library positions the layer with the alignment and direction chosen
        // above.
        super.onAttach()
    }

    /**
     * Points the arrow at the target's centre by converting the on-screen positions of target,
     * decor and container into decor coordinates. For example, a target centre at decor x 540 with
     * the container's left edge at 400 gives arrowX 140.
     */
    private fun calcArrowFromLayout() {

        val targetViewInScreen = IntArray(2).let {
            targetView.getLocationOnScreen(it)
            it
        }

        val decorInScreen = IntArray(2).let {
            viewHolder.decor.getLocationOnScreen(it)
            it
        }

        val targetViewInDecor = intArrayOf(
            targetViewInScreen[0] - decorInScreen[0],
            targetViewInScreen[1] - decorInScreen[1]
        )
        logD("targetViewInDecor" + targetViewInDecor.contentToString())

        val popupContainerInScreen = IntArray(2).let {
            popupContainer.getLocationOnScreen(it)
            it
        }
        val popupContainerInDecor = intArrayOf(
            popupContainerInScreen[0] - decorInScreen[0],
            popupContainerInScreen[1] - decorInScreen[1]
        )

        arrowX = targetViewInDecor[0] + targetView.width / 2F - popupContainerInDecor[0]
        arrowY = targetViewInDecor[1] + targetView.height / 2F - popupContainerInDecor[1]

        logD("arrowX$arrowX,arrowY=$arrowY")

        // The coordinate on the arrow's side is pinned to that container edge; for TOP the tip
        // keeps its arrowX but sits at y 0.
        when (popupContainerArrowGravity) {
            PopupContainer.Gravity.LEFT -> arrowX = 0F
            PopupContainer.Gravity.TOP -> arrowY = 0F
            PopupContainer.Gravity.RIGHT -> arrowX = popupContainer.width.toFloat()
            PopupContainer.Gravity.BOTTOM -> arrowY = popupContainer.height.toFloat()
            else -> Unit
        }


        this.popupContainer.apply {

            // Subtracting half the arrow width centres the arrow base on the tip.
            popupArrowOffsetX = arrowX - popupArrowWidth / 2F
            popupArrowOffsetY = arrowY - popupArrowWidth / 2F

            refresh()
        }
    }

    /**
     * Chooses the arrow side and horizontal alignment from the space around the target, measured
     * in decor coordinates.
     */
    private fun calcPopupAlignAndArrow(popupWidth: Int, popupHeight: Int) {
        val targetViewInScreen = IntArray(2).let {
            targetView.getLocationOnScreen(it)
            it
        }

        val decorInScreen = IntArray(2).let {
            viewHolder.decor.getLocationOnScreen(it)
            it
        }

        val targetViewInDecor = intArrayOf(
            targetViewInScreen[0] - decorInScreen[0],
            targetViewInScreen[1] - decorInScreen[1]
        )
        logD("targetViewInDecor" + targetViewInDecor.contentToString())

        val leftSpace = targetViewInDecor[0]
        val rightSpace =
            viewHolder.decor.width - targetViewInDecor[0] - targetView.width
        val bottomSpace = viewHolder.decor.height - targetViewInDecor[1] - targetView.height

        logD("popupContainerWidth" + popupWidth)
        logD("popupContainerHeight" + popupHeight)

        // The arrow goes on top, with the popup below, only when the space below is strictly
        // greater than the popup height. For example, a decor 1920 tall with the target at y 1500
        // and height 100 leaves 320, so a 400 px popup gets a BOTTOM arrow and arrowY 400.
        if (bottomSpace > popupHeight) {
            this.popupContainer.popupArrowGravity = PopupContainer.Gravity.TOP
            arrowY = 0F
        } else {
            this.popupContainer.popupArrowGravity = PopupContainer.Gravity.BOTTOM
            arrowY = popupHeight.toFloat()
        }

        // The popup aligns to the target's edge on the roomier side. For example, decor width 1080
        // and a target at x 100 with width 200 give left 100 and right 780, so the popup aligns
        // left and arrowX is 100, the target's centre measured from the popup's left edge. Equal
        // space centres the popup.
        if (leftSpace < rightSpace) {
            horizontal(PopupLayer.Align.Horizontal.ALIGN_LEFT)
            arrowX = targetView.width / 2F
        } else if (leftSpace > rightSpace) {
            horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT)
            arrowX = popupWidth - targetView.width / 2F
        } else {
            horizontal(PopupLayer.Align.Horizontal.CENTER)
            arrowX = popupWidth / 2F
        }

        logD("arrowX$arrowX,arrowY=$arrowY")

        this.popupContainer.apply {
            popupArrowOffsetX = arrowX - popupArrowWidth / 2F
            popupArrowOffsetY = arrowY - popupArrowWidth / 2F
            refresh()
        }

        // Positions the popup above or below the target, matching the TOP or BOTTOM arrow chosen
        // above.
        direction(PopupLayer.Align.Direction.VERTICAL)
    }

    override fun onAppear() {
        // In custom fit mode the arrow is computed here, once the container has real on-screen
        // positions.
        if (customFitMode) {
            calcArrowFromLayout()
        }
        super.onAppear()
    }

    override fun onActivityConfigChanged(newConfig: Configuration) {
        super.onActivityConfigChanged(newConfig)
        // When enabled, closes the popup on configuration changes, after which the stored arrow
        // position would no longer match the target.
        if (dismissOnActivityConfigurationChange) {
            dismiss(false)
        }
    }

    override fun show() {
        super.show()

    }
}
