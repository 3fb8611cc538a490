/*
 * Supplies the pull-to-refresh header for SmartRefreshLayout: a frame holding a centered Lottie
 * animation whose progress follows the drag and then loops while refreshing. The layout first
 * calls onInitialized with its kernel. It then reports state changes through onStateChanged, which
 * records currState and sets the animation's playable range, and drag movement through onMoving,
 * which moves the animation only while pulling down or cancelling. dragMaxProgress is the split
 * point both use: frames up to it follow the finger, and frames after it repeat during Refreshing.
 * staticInit registers this header as the default for every SmartRefreshLayout.
 */
package com.elrelio.logic.sys.widget.refresh

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.elneren.common.ext.drawable
import com.elneren.common.ext.setPadding
import com.elrelio.logic.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class MBARefreshHerder : FrameLayout, RefreshHeader {

    /**
     * The header itself is the view the layout places, and Translate style moves it along with the
     * content instead of stretching it.
     */
    override fun getView(): View = this

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    /**
     * Set only in onInitialized, so reading it before the layout has called that throws.
     */
    private lateinit var kernel: RefreshKernel

    private val lottieAnimationView: LottieAnimationView

    /**
     * 70dp converted to pixels for the current screen sizes the square animation view and its 20%
     * padding. On a density-3 screen this is 210px with 42px padding.
     */
    private val lottieHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, context.resources.displayMetrics)

    /**
     * Stays null until setPrimaryColors runs, and onInitialized paints the header background only
     * when it has been set.
     */
    @ColorInt
    private var mBackgroundColor: Int? = null

    constructor(context: Context) : super(context) {
        lottieAnimationView = LottieAnimationView(context).apply {
            setAnimation(R.raw.refresh)
            scaleType = ImageView.ScaleType.FIT_CENTER
            repeatCount = LottieDrawable.INFINITE
            setPadding((lottieHeight * 0.2f).toInt())
        }
        // Adds the animation as the only child at index 0, centered and lottieHeight square,
        // without requesting a layout pass from inside the constructor.
        addViewInLayout(
            lottieAnimationView,
            0,
            LayoutParams(lottieHeight.toInt(), lottieHeight.toInt()).apply {
                gravity = Gravity.CENTER
            })
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        this.kernel = kernel
        // A colour given through setPrimaryColors before initialization is applied here, once a
        // kernel exists to draw it.
        mBackgroundColor?.run {
            this@MBARefreshHerder.kernel.requestDrawBackgroundFor(this@MBARefreshHerder, this)
        }
    }

    override fun setPrimaryColors(vararg colors: Int) {
        // Only the first colour is kept, and a call with no colours throws an index error.
        mBackgroundColor = colors[0]
    }

    fun setBackgroundRes(@DrawableRes res: Int) {
        // Replaces the frame background with the drawable resource and asks for a new layout so
        // the header redraws with it.
        background = drawable(context, res)
        requestLayout()
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    /**
     * Tells the layout to wait 200 ms after the refresh finishes before closing the header.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int = 200

    /**
     * Last state passed to onStateChanged. onMoving reads it to decide whether drag movement
     * drives the animation.
     */
    private var currState: RefreshState = RefreshState.None

    /**
     * The first half of the animation follows the pull, and the second half loops while refreshing.
     */
    private var dragMaxProgress = 0.5f

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        currState = newState
        when (newState) {
            RefreshState.None -> {
                // Stops playback and rewinds to the first frame so the next pull starts clean.
                lottieAnimationView.cancelAnimation()
                lottieAnimationView.progress = 0f
            }
            RefreshState.PullDownToRefresh -> {
                // Limits playback to the pull segment and rewinds it, so drag movement scrubs from
                // the start.
                lottieAnimationView.setMinAndMaxProgress(0f, dragMaxProgress)
                lottieAnimationView.progress = 0f
            }
            RefreshState.ReleaseToRefresh -> {
                lottieAnimationView.progress = dragMaxProgress
            }
            RefreshState.Refreshing -> {
                // Switches the range to the part after the pull segment and loops it until the
                // state leaves Refreshing.
                lottieAnimationView.setMinAndMaxProgress(dragMaxProgress, 1f)
                lottieAnimationView.repeatCount = -1
                lottieAnimationView.playAnimation()
            }
            else -> {

            }
        }
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        when (currState) {
            RefreshState.PullDownToRefresh -> {
                // percent is the drag distance relative to the header height, scaled into the pull
                // segment. At 0.6 with a split point of 0.5 the progress is 0.3, and once percent
                // passes 1 the progress is set to 1f.
                lottieAnimationView.progress = if (percent > 1) 1f else percent * dragMaxProgress
            }
            RefreshState.PullDownCanceled -> {
                // A cancelled pull is scrubbed the same way, so the frames run backwards as the
                // header shrinks.
                lottieAnimationView.progress = if (percent > 1) 1f else percent * dragMaxProgress
            }
            else -> {

            }
        }
    }

    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    companion object {

        /**
         * Meant to run before any SmartRefreshLayout is built, so layouts that set no header of
         * their own get this one.
         */
        fun staticInit() {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
                MBARefreshHerder(context)
            }
        }

    }
}
