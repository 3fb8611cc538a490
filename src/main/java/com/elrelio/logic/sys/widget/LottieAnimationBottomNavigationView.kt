/*
 * Builds a five-tab bottom bar where each tab pairs a Lottie animation with a label, and keeps
 * exactly one tab highlighted. Taps go through checkItem, which plays the chosen tab's animation,
 * resets the others and notifies the listener. addDotView adds, updates or removes a count badge
 * on a tab's frame. lastIndex and dotViewMap keep the state between calls.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.util.getColor
import com.elrelio.common.ui.DotView
import com.elrelio.logic.R
import kotlin.LazyThreadSafetyMode

class LottieAnimationBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {
    /**
     * The order must match the tab order in the inflated layout, because checkItem uses one index
     * for these views, for textViews and for the child click handlers.
     */
    private val lottieViews by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<LottieAnimationView>(
            findViewById(R.id.lav_home),
            findViewById(R.id.lav_study),
            findViewById(R.id.lav_practice),
            findViewById(R.id.lav_discovery),
            findViewById(R.id.lav_mine)
        )
    }

    private val textViews by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<TextView>(
            findViewById(R.id.tv_home),
            findViewById(R.id.tv_study),
            findViewById(R.id.tv_practice),
            findViewById(R.id.tv_discovery),
            findViewById(R.id.tv_mine)
        )
    }

    /**
     * A value of -1 means no tab is selected yet, so the checkItem(0) call in init is not skipped.
     */
    private var lastIndex = -1

    /**
     * Maps a tab position to its badge, so a later call updates or removes that badge instead of
     * adding a second one.
     */
    private val dotViewMap: HashMap<Int, DotView> by lazy(LazyThreadSafetyMode.NONE) { hashMapOf<Int, DotView>() }

    /**
     * Not yet set when init runs, so the first tab is selected there without a callback. Until the
     * caller assigns it, selections happen with no notification.
     */
    lateinit var bottomNavItemClickListener: (position: Int, lottieAnimationView: LottieAnimationView, textView: TextView) -> Unit

    init {
        LayoutInflater.from(context).inflate(R.layout.nav_main_bottom, this, true)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        checkItem(0)
        // The child index equals the tab index only if the layout's direct children are the five
        // tab frames in order.
        children.forEachIndexed { index, view ->
            view.setOnClickListener { checkItem(index) }
        }
    }

    fun checkItem(checkIndex: Int) {
        // Tapping the current tab again does nothing: the animation does not replay and the
        // listener is not called.
        if (checkIndex == lastIndex) {
            return
        }
        lastIndex = checkIndex
        lottieViews.forEachIndexed { index, view ->
            if (checkIndex == index) {
                textViews[index].setTextColor(getColor(R.color.colorTheme))
                view.playAnimation()
                if (::bottomNavItemClickListener.isInitialized) {
                    bottomNavItemClickListener.invoke(index, view, textViews[index])
                }
            } else {
                textViews[index].setTextColor(getColor(R.color.colorTextBlackLight))
                view.cancelAnimation()
                // cancelAnimation leaves the current frame showing, so progress is set back to 0
                // to show the first frame on unselected tabs.
                view.progress = 0f
            }
        }

    }

    /**
     * position must name a tab frame; a missing child or a child that is not a FrameLayout makes
     * the cast throw.
     */
    fun findItem(position: Int): FrameLayout = getChildAt(position) as FrameLayout

    fun addDotView(position: Int, count: Long, showText: Boolean = true) {
        var dotView = dotViewMap[position]
        // A count of zero or less removes an existing badge and forgets it; if no badge exists,
        // nothing happens.
        if (count <= 0 && dotView != null) {
            (dotView.parent as ViewGroup).removeView(dotView)
            dotViewMap.remove(position)
            return
        } else if (count > 0) {
            if (dotView == null) {
                val dotView1 = DotView(context)
                dotView1.apply {
                    setTextSize(9f)
                    gravity = Gravity.CENTER
                    setDotPadding(4)
                    // When showText is false, the text takes the dot's color, so the badge reads
                    // as a plain dot.
                    setTextColor(if (showText) getColor(R.color.colorWhite) else getColor(R.color.colorNewDot))
                    setDotColorRes(R.color.colorNewDot)
                }
                val item = findItem(position)
                item.addView(dotView1)
                dotViewMap[position] = dotView1
                // addView gave the dot default FrameLayout params, which are reused here and set
                // to top-end gravity.
                val layoutParams = dotView1.layoutParams as FrameLayout.LayoutParams
                layoutParams.apply {
                    width = FrameLayout.LayoutParams.WRAP_CONTENT
                    height = FrameLayout.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.END or Gravity.TOP
                }
                // offset the dot from the item's top end by a tenth of its height and a share of one tab's width
                item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // For example, an item measuring 50 px tall gives a 5 px top margin. On a 1080 px
                // screen the end margin is 1080 / 5 = 216, and 216 × 0.3 = 64 px after truncation.
                val h = (item.measuredHeight * 0.1).toInt()
                layoutParams.setMargins(0, h, ((this.context.getScreenWidth() / 5) * 0.3).toInt(), 0)
                dotView1.layoutParams = layoutParams
                dotView = dotView1
            }
            // Runs for both new and existing badges, so a repeat call only updates the number.
            dotView.setText(count.toString(), TextView.BufferType.NORMAL)
        }
    }

}
