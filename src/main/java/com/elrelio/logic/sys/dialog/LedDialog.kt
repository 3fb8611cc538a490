/*
 * Dims the screen with a HoleView overlay that cuts see-through holes over chosen views of the
 * underlying activity. It also moves views of a caller-supplied layout so each one lines up with
 * its hole. Callers register anchor and target pairs through addMapping before the dialog
 * attaches. onAttach turns each anchor's window position into anchorRect and sizes the target to
 * it; onAppear, once layout has run, shifts the target's top-level group by margins and adds the
 * hole shape. The navigation bar is tinted on attach and set back on dismiss.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elneren.common.ext.getDp
import com.elneren.common.util.getColor
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.HoleView
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper
import kotlin.math.max
import kotlin.math.min

open class LedDialog(context: Context, private val layoutId: Int) : DialogLayer(context) {
    /**
     * Entries are handled in insertion order in both onAttach and onAppear; each Mapping's
     * anchorRect is written in onAttach and read in onAppear.
     */
    private val mapping = mutableListOf<Mapping>()

    private lateinit var holeView: HoleView
    private lateinit var container: FrameLayout
    private lateinit var root: View

    init {
        contentView(R.layout.dialog_led)
        // Neither the back key nor an outside touch closes the dialog, so it closes only when code
        // calls dismiss.
        cancelableOnClickKeyBack(false)
        cancelableOnTouchOutside(false)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator = AnimatorHelper.createAlphaInAnim(target)
            override fun createOutAnimator(target: View): Animator = AnimatorHelper.createAlphaOutAnim(target)
        })
    }

    /**
     * Returns this dialog so calls can be chained. holeOffset acts as an inset: its left and top
     * move the hole's left and top edges inward, and its right and bottom move the opposite edges
     * inward.
     */
    fun addMapping(anchorView: View, targetViewId: Int, holeOffset: Rect? = null, holeRadii: Float = 0F): LedDialog = apply {
        mapping.add(Mapping(anchorView, targetViewId, holeOffset, holeRadii))
    }

    override fun onAttach() {
        activity.window.navigationBarColor = getColor(R.color.colorTranslucentBlack)
        holeView = requireView<HoleView>(R.id.dialog_led_hv)
        container = requireView<FrameLayout>(R.id.dialog_led_fl)
        val inflater = LayoutInflater.from(container.context)
        root = inflater.inflate(layoutId, container, false)
        container.addView(root)
        mapping.forEach { map ->
            val location = intArrayOf(0, 0)
            map.anchorView.getLocationInWindow(location)
            logD("------- ${map.holeOffset} ${location[0]} ${map.anchorView.width} ${map.anchorView.height} ${getDp(40)}")
            // Example: anchor at window x 100, width 200, with holeOffset left 10 and right 20,
            // gives left 110 and right 280, a width of 170.
            map.anchorRect.set(
                location[0] + (map.holeOffset?.left ?: 0),
                location[1] + (map.holeOffset?.top ?: 0),
                location[0] + map.anchorView.width - (map.holeOffset?.right ?: 0),
                location[1] + map.anchorView.height - (map.holeOffset?.bottom ?: 0)
            )
            val targetView = requireView<View>(map.targetViewId)
            // Making the target exactly the hole's size is what lets the margin math in onAppear
            // line the target's edges up with the hole's edges.
            targetView.layoutParams.width = map.anchorRect.width()
            targetView.layoutParams.height = map.anchorRect.height()
            targetView.requestLayout()
        }
        super.onAttach()
    }

    override fun onAppear() {
        super.onAppear()
        mapping.forEach { map ->
            val targetView = requireView<View>(map.targetViewId)
            // outGroup is the direct child of root that contains the target; the margins are set
            // on that child, not on the target itself.
            val outGroup = findOutGroup(targetView)
            val offset = Point()
            offsetOutParent(targetView, outGroup, offset)
            // The cast needs root to be a FrameLayout, because outGroup's layout params come from
            // its parent, root.
            val oldLayoutParams = outGroup.layoutParams as FrameLayout.LayoutParams
            logD("$offset ${targetView.left} ${map.anchorRect.left}")
            // A gravity of -1 means unspecified. Any gravity other than LEFT or START that shares a
            // bit with RIGHT, which includes END and CENTER_HORIZONTAL, takes the right-aligned branch.
            if (oldLayoutParams.gravity == -1 || (oldLayoutParams.gravity and Gravity.RIGHT) == 0 ||
                (oldLayoutParams.gravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                logD("--------- 1 ${map.holeOffset?.left} ${map.anchorRect.left}")
                // Example: hole left 110, target 30 px inside its group, gives leftMargin 80.
                // Window coordinates are used here as if they were root coordinates.
                oldLayoutParams.leftMargin = map.anchorRect.left - offset.x
            } else {
                /**
                 * 使目标控件右边与挖洞区域右边对齐
                 */
                oldLayoutParams.rightMargin = root.width - map.anchorRect.right - (outGroup.width - offset.x - map.anchorRect.width())
                logD("--------- 2")
            }

            if (oldLayoutParams.gravity == -1 || (oldLayoutParams.gravity and Gravity.BOTTOM) == 0 ||
                (oldLayoutParams.gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                oldLayoutParams.topMargin = map.anchorRect.top - offset.y
                logD("--------- 3")
            } else {
                /**
                 * 使目标控件下边与挖洞区域下边对齐
                 */
                oldLayoutParams.bottomMargin = root.height - map.anchorRect.bottom - (outGroup.height - offset.y - map.anchorRect.height())
                logD("--------- 4")
            }
            outGroup.requestLayout()
            val minEdge = min(map.anchorRect.width(), map.anchorRect.height())
            val maxEdge = max(map.anchorRect.width(), map.anchorRect.height())
            // Example for a 200×80 hole: radius 20 gives a rounded rect with radius 20, radius 60
            // gives a capsule with radius 40, and radius 120 gives a circle of radius 100 at the
            // centre.
            if (map.holeRadii < minEdge / 2F) {
                holeView.addRect(map.anchorRect, map.holeRadii)
            } else if (map.holeRadii < maxEdge / 2F) {
                holeView.addRect(map.anchorRect, minEdge / 2F)
            } else {
                holeView.addCircle(map.anchorRect.centerX().toFloat(), map.anchorRect.centerY().toFloat(), maxEdge / 2F)
            }
        }
    }

    override fun onDismiss() {
        activity.window.navigationBarColor = getColor(R.color.colorTranslucent)
        super.onDismiss()
    }

    /**
     * Climbs the parents until it reaches the view whose parent is root, so v must be a descendant
     * of root.
     */
    private fun findOutGroup(v: View): View {
        val viewParent = v.parent
        if (viewParent is ViewGroup && viewParent == root) {
            return v
        }
        return findOutGroup(viewParent as ViewGroup)
    }

    /**
     * Adds each view's left and top, from v up to but not including outParent, into point. This
     * gives v's position inside outParent only when point starts at zero.
     */
    private fun offsetOutParent(v: View, outParent: View, point: Point) {
        logD("---- $v $outParent $point")
        if (v == outParent) {
            return
        }
        point.x += v.left
        point.y += v.top
        offsetOutParent(v.parent as ViewGroup, outParent, point)
    }

    /**
     * anchorRect is declared outside the constructor, so it is not part of equals, hashCode or
     * copy.
     */
    data class Mapping(val anchorView: View, val targetViewId: Int, val holeOffset: Rect?, val holeRadii: Float) {
        val anchorRect = Rect()
    }
}
