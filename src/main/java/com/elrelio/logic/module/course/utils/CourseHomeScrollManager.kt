/*
 * Recolors a home screen header as the user scrolls the content vertically or drags the ViewPager
 * sideways. Vertical scroll callbacks and horizontal drags, the latter fed through the touch
 * listener, each compute a fraction from 0 to 1 and pass it to offsetByColor. offsetByColor blends
 * from white toward the target colors for the title bar, tab text and scroll bar, and raises the
 * background alpha. Blends from vertical scrolling are saved in homeHighColors, so
 * onCoursePageSelected can restore them on page 0; otherwise defaultTopColor applies the dark
 * theme and dark status bar icons. Vertical scrolling has no effect until setTopImage supplies a
 * nonzero height.
 */
package com.elrelio.logic.module.course.utils

import android.animation.ArgbEvaluator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.elneren.common.ext.appScreenWidth
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.widget.HomeTitleBar
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.logic.sys.widget.MBAViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import per.goweii.statusbarcompat.StatusBarCompat
import kotlin.math.abs

class CourseHomeScrollManager(
    private val homeTopLayout: RelativeLayout,
    private val viewpager: MBAViewPager,
    private val hasTitleBar: Boolean = true
) : OnHomeTopScrollListener, OnHomeBottomScrollListener {

    /**
     * 顶部图片 背景色、字体颜色在滚动时的变化效果
     */
    private val argbEvaluator: ArgbEvaluator by lazy(LazyThreadSafetyMode.NONE) { ArgbEvaluator() }
    /**
     * Background behind the header, whose alpha tracks the blend fraction: 0 shows the image
     * through it, and 1 makes it opaque.
     */
    private val topBgView: View by lazy(LazyThreadSafetyMode.NONE) { homeTopLayout.findViewById(R.id.app_home_title_bg) }
    /**
     * Null when hasTitleBar is false, so every title bar call below is skipped through the safe
     * call.
     */
    private val homeTitleBar: HomeTitleBar? by lazy(LazyThreadSafetyMode.NONE) {
        if (hasTitleBar) {
            homeTopLayout.findViewById<HomeTitleBar>(R.id.title_bar)
        } else null
    }
    private val screenHalfWidth: Int
        get() = appScreenWidth / 2
    /**
     * X position of the first ACTION_MOVE of the current drag; every later offset in that drag is
     * measured from it.
     */
    private var lastTouchEvent = 0F
    /**
     * Page index recorded at the last ACTION_UP that changed the page; it starts at 0.
     */
    private var eventPageIndex = 0
    private val indicatorView: MBAScrollIndicatorView by lazy(LazyThreadSafetyMode.NONE) {
        homeTopLayout.findViewById<MBAScrollIndicatorView>(R.id.vp_indicator)
    }
    private val onTransitionListener: MBATabTextTransitionListener by lazy(LazyThreadSafetyMode.NONE) {
        // The indicator must already hold an MBATabTextTransitionListener the first time this is
        // read, or the cast throws.
        indicatorView.onTransitionListener as MBATabTextTransitionListener
    }
    private var topImageHeight: Int = 0
    /**
     * When true, the next ACTION_MOVE starts a new drag and re-anchors lastTouchEvent.
     */
    private var touchEvent = true
    private var showTopImage = true  //默认展示顶部图片
    internal var isTopImageVisible = true

    private val context: Context
        get() = viewpager.context

    init {
        // Returns false so the ViewPager still handles every event; the listener only observes,
        // and only while the image header is showing.
        viewpager.setOnTouchListener { _, event ->
            if (isTopImageVisible) {
                viewPagerTouch(event)
            }
            false
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                onCoursePageSelected(position)
            }
        })
    }

    override fun onTopImageScroll(offset: Int, firstViewVisible: Boolean) {
        // Applies only on page 0 with the image enabled, while the scroll is still inside the
        // image height and the first list item is visible.
        if (viewpager.currentItem == 0 && showTopImage && (topImageHeight - abs(offset) > 0) && firstViewVisible) {
            val scrollY = abs(offset)
            // The range excludes the background bar's height, so the fraction reaches 1 when the
            // image's bottom meets the bar. For example, an image of 600 with a bar of 100 gives a
            // range of 500, so an offset of -250 gives 0.5 and -500 gives 1, which hides the image
            // state.
            val totalRangeY = topImageHeight.toFloat() - topBgView.measuredHeight
            val offset = scrollY / totalRangeY

            isTopImageVisible = offset < 1F

            if (isTopImageVisible) {
                offsetByColor(offset, true)

                // Keeps status bar icons light while the dark image is behind them.
                if (StatusBarCompat.isIconDark(context)) {
                    StatusBarCompat.setIconLight(context)
                }
            } else {
                defaultTopColor()
            }
        }

    }

    override fun setTopImage(show: Boolean, topImageHeight: Int) {
        showTopImage = show
        this.topImageHeight = topImageHeight
    }

    override fun recoverDefaultColor() {
        defaultTopColor()
    }

    override fun onBottomNotice(isStopScroll: Boolean) {
        onHomeBottomNotice?.invoke(isStopScroll)
    }

    internal fun viewPagerTouch(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_MOVE) {
            if (touchEvent) {
                touchEvent = false
                lastTouchEvent = event.x
            }
            // On page 0 a rightward drag cannot change pages, so it is ignored; resetting
            // touchEvent makes the next move re-anchor.
            if (event.x - lastTouchEvent > 0 && isHotCourseTab()) {
                touchEvent = true
                return
            }
            val isRight = lastTouchEvent - event.x < 0
            // Distance is measured in half-screen units. With a screen width of 1080, a 270 px
            // drag gives 0.5, and moves under 54 px fall under the 0.1 threshold and are ignored.
            val offset: Float = abs(lastTouchEvent - event.x) / screenHalfWidth
            if (offset > 0.1F) {
                // A leftward drag darkens in proportion to distance, capped at 1. A rightward drag
                // lightens instead: 270 px gives 1 - 0.5 = 0.5, and 810 px gives -0.5, which is
                // clamped to 0.
                var lastOffset =
                    if (lastTouchEvent - event.x < 0) 1 - offset else if (offset > 1) 1F else offset
                if (lastOffset < 0) lastOffset = 0F

                // Recolors only on page 0 (moving away) or on page 1 when dragging right (back
                // toward page 0).
                if ((viewpager.currentItem == 1 && isRight) || viewpager.currentItem < 1) {
                    offsetByColor(lastOffset, false)
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            touchEvent = true
            // Resetting touchEvent before the page check lets the next drag re-anchor.
            handlerCancelTouchEvent()
        }
    }

    /**
     * Invoked from onBottomNotice with the stop-scroll flag.
     */
    var onHomeBottomNotice: ((stopScroll: Boolean) -> Unit)? = null

    /**
     *@desc 滑动实现颜色渐变
     */
    private fun offsetByColor(offsetPix: Float, isHomeHighColors: Boolean) {
        val colorWhite = context.color(R.color.colorWhite)
        val highColors: Int = argbEvaluator.evaluate(
            offsetPix,
            colorWhite, context.color(R.color.colorBlack)
        ) as Int
        val highCourseDayColors: Int = argbEvaluator.evaluate(
            offsetPix,
            colorWhite,
            context.color(R.color.colorTheme)
        ) as Int

        val tabNormalColors = argbEvaluator.evaluate(
            offsetPix,
            colorWhite,
            context.color(R.color.mba_three_text_color)
        ) as Int
        val indicatorBgColors: Int = argbEvaluator.evaluate(
            offsetPix,
            context.color(R.color.mba_white_40), context.color(R.color.colorTranslucent)
        ) as Int
        val wxTipTxColors: Int = argbEvaluator.evaluate(
            offsetPix,
            colorWhite,
            context.color(R.color.mba_prompt_text_color)
        ) as Int

        topBgView.alpha = offsetPix

        homeTitleBar?.gradientColor(highColors, highCourseDayColors, highColors)

        onTransitionListener.setColor(highColors, tabNormalColors)
        // The listener is reassigned after setColor so the indicator picks up the new colors.
        indicatorView.setOnTransitionListener(onTransitionListener)
        if (offsetPix < 0.5F) {
            setScrollBarColor(R.drawable.shape_iv_tab_scroll_bar_w)
        } else {
            setScrollBarColor(R.drawable.shape_iv_tab_scroll_bar)
        }

        //记录当前高亮颜色，供 onCoursePageSelected 回到首页时恢复
        if (isHomeHighColors) {
            homeHighColors.topBgAlpha = offsetPix
            homeHighColors.topExamTitle = highColors
            homeHighColors.topExamDay = highCourseDayColors
            homeHighColors.tabSelectColor = highColors
            homeHighColors.tabNormalColor = tabNormalColors
            homeHighColors.tabScrollBarColor = highCourseDayColors
            homeHighColors.topIconColor = highColors
            homeHighColors.fromWhite40ToTrans = indicatorBgColors
            homeHighColors.fromWhiteToA3AABA = wxTipTxColors
        }
    }

    private val homeHighColors = HomeHighColors()

    private fun setScrollBarColor(drawableRes: Int) {
        indicatorView.setScrollBar(
            DrawableBar(
                context, drawableRes
            )
        )
    }

    /**
     * 选中第0页且顶部图片可见时恢复记录的高亮颜色，否则使用默认颜色
     */
    fun onCoursePageSelected(position: Int) {
        // Reapplies the last saved vertical-scroll blend so returning to page 0 matches where the
        // list was left.
        if (position == 0 && showTopImage && isTopImageVisible) {
            StatusBarCompat.setIconLight(context)
            topBgView.alpha = homeHighColors.topBgAlpha
            homeTitleBar?.gradientColor(
                homeHighColors.topIconColor,
                homeHighColors.topExamDay,
                homeHighColors.topExamTitle
            )

            onTransitionListener.setColor(
                homeHighColors.tabSelectColor,
                homeHighColors.tabNormalColor
            )
            indicatorView.setOnTransitionListener(onTransitionListener)
            if (homeHighColors.topBgAlpha < 0.5F) {
                setScrollBarColor(R.drawable.shape_iv_tab_scroll_bar_w)
            } else {
                setScrollBarColor(R.drawable.shape_iv_tab_scroll_bar)
            }
        } else {
            defaultTopColor()
        }
    }

    private fun defaultTopColor() {
        // On pages past 1, if the icons are already dark, the header is left untouched.
        if (viewpager.currentItem > 1) {
            if (StatusBarCompat.isIconDark(context)) {
                return
            }
        }

        if (!StatusBarCompat.isIconDark(context)) StatusBarCompat.setIconDark(context)
        // Alpha 1 marks the dark theme as already applied, so repeated calls during scrolling skip
        // redoing the title bar, tabs and scroll bar.
        if (topBgView.alpha == 1.0f) {
            return
        } else {
            topBgView.alpha = 1.0f

            homeTitleBar?.darkColorTheme()

            onTransitionListener.setColor(
                context.color(R.color.colorBlack),
                context.color(R.color.mba_three_text_color)
            )
            indicatorView.setOnTransitionListener(onTransitionListener)
            setScrollBarColor(R.drawable.shape_iv_tab_scroll_bar)
        }
    }

    /**
     * 手指抬起时：页面未切换则重新应用当前页颜色（此时 onPageSelected 不会回调），
     * 否则记录新的页索引
     */
    private fun handlerCancelTouchEvent() {
        // If no page change occurred, onPageSelected will not fire, so the current page's colors
        // are reapplied here to undo any drag preview.
        if (eventPageIndex == viewpager.currentItem) {
            onCoursePageSelected(eventPageIndex)
        } else {
            eventPageIndex = viewpager.currentItem
        }
    }

    /**
     * Page 0 is treated as the leftmost tab, where a rightward drag has nowhere to go.
     */
    private fun isHotCourseTab(): Boolean {
        return viewpager.currentItem == 0
    }

    /**
     * True whenever the header is not in its image-backed state on page 0.
     */
    fun isDefaultStatusColor(): Boolean {
        return !(viewpager.currentItem == 0 && showTopImage && isTopImageVisible)
    }
}
