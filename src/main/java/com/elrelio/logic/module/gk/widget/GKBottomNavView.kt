/*
 * Runs a four-item bottom navigation bar: tapping a child selects it, and the selected item's text
 * is tinted and its Lottie animation plays while the others reset. A click callback reports
 * selection changes. Each item can also carry a DotView badge, which is created, updated or
 * removed by count and cached per position.
 */
package com.elrelio.logic.module.gk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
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

class GKBottomNavView : LinearLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.nav_mian_gk_view, this, true)
        // Width is MATCH_PARENT (-1) and height is WRAP_CONTENT (-2).
        layoutParams = LinearLayout.LayoutParams(-1, -2)
        //默认选中第一个
        checkItem(0)

        // A child's index is passed straight to checkItem, which uses the same index into the
        // four-entry view lists, so the layout's child order must match their order.
        children.forEachIndexed { index, child ->
            child.setOnClickListener {
                checkItem(index)
            }
        }
    }

    /**
     * This is still unset during the constructor's checkItem(0), so the initial selection never
     * reaches the callback.
     */
    lateinit var bottomNavItemClickListener: (index: Int, lottieAnimationView: LottieAnimationView, textView: TextView) -> Unit


    private val lottieViews by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf(
            findViewById<LottieAnimationView>(R.id.lav_home),
            findViewById<LottieAnimationView>(R.id.lav_study),
            findViewById<LottieAnimationView>(R.id.lav_practice),
            findViewById<LottieAnimationView>(R.id.lav_mine)
        )
    }

    private val textViews by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf(
            findViewById<TextView>(R.id.tv_home),
            findViewById<TextView>(R.id.tv_study),
            findViewById<TextView>(R.id.tv_practice),
            findViewById<TextView>(R.id.tv_mine)
        )
    }

    /**
     * Starts at -1 so the first checkItem call always applies.
     */
    private var lastIndex = -1

    fun checkItem(checkIndex: Int) {
        // Re-selecting the current item does nothing, so the callback fires only on a change.
        if (checkIndex == lastIndex) return
        lastIndex = checkIndex
        lottieViews.forEachIndexed { index, lottieAnimationView ->
            if (checkIndex == index) {
                textViews[index].setTextColor(getColor(R.color.colorTheme))
                lottieAnimationView.playAnimation()
                // The guard avoids the exception a lateinit read throws before assignment.
                if (this::bottomNavItemClickListener.isInitialized) {
                    bottomNavItemClickListener.invoke(index, lottieAnimationView, textViews[index])
                }
            } else {
                textViews[index].setTextColor(getColor(R.color.colorTextBlackLight))
                lottieAnimationView.cancelAnimation()
                // Rewinds to the first frame so an unselected icon shows its resting state.
                lottieAnimationView.progress = 0f
            }
        }
    }

    fun findItem(position: Int): FrameLayout {
        // Assumes every child is a FrameLayout, since badges are added into it.
        return getChildAt(position) as FrameLayout
    }

    private val dotViewMap by lazy(LazyThreadSafetyMode.NONE) {
        HashMap<Int, DotView>()
    }

    fun addDotView(position: Int, count: Long, showText: Boolean = true) {
        var dotView = dotViewMap[position]
        // A count of zero or less removes an existing badge; with no badge it is a no-op.
        if (count <= 0 && dotView != null) {
            (dotView.parent as ViewGroup).removeView(dotView)
            dotViewMap.remove(position)
            return
        }
        if (count > 0) {
            if (dotView == null) {
                // The badge is built only once per position; later positive counts just update its
                // text.
                dotView = DotView(context).apply {
                    setTextSize(9f)
                    gravity = Gravity.CENTER
                    setDotPadding(4)
                    // With showText false, the text colour equals the dot colour, so the number is
                    // hidden.
                    setTextColor(if (showText)getColor(R.color.colorWhite) else getColor(R.color.colorNewDot))
                    setDotColorRes(R.color.colorNewDot)
                }
                findItem(position).addView(dotView)
                dotViewMap[position] = dotView
                val lp = dotView.layoutParams as FrameLayout.LayoutParams
                lp.width = -2
                lp.height = -2
                lp.gravity = Gravity.END or Gravity.TOP

                val findItem = findItem(position)
                // Both specs are 0 (UNSPECIFIED), giving the item's natural height before layout.
                findItem.measure(0, 0)
                // The top margin is 10% of the item height, for example 12 px for 120. The end
                // margin is 30% of one fifth of the screen width, so a width of 1080 gives 216 *
                // 0.30 = 64 px after truncation.
                lp.setMargins(0, (findItem.measuredHeight * 0.1).toInt(), (context.getScreenWidth() / 5 * 0.30).toInt(), 0)
                dotView.layoutParams = lp
            }
            dotView.setText(count.toString(), TextView.BufferType.NORMAL)
        }
    }


}
