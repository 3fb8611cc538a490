/*
 * Stacks three views in a vertical LinearLayout: a status-bar spacer, a FrameLayout holding the
 * title bar content, and a bottom divider line. The constructors read attributes in initAttrs,
 * then set the status-bar icon mode and build the three wrapper views in initView. onFinishInflate
 * later takes the single XML child or an inflated layout as the content, puts it in the container,
 * and appends the three views in that order. Subclasses change the content by overriding
 * titleBarLayoutId or createTitleBarView.
 */
package com.elrelio.common.ui.titlebar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import com.elrelio.common.ui.R
import per.goweii.statusbarcompat.StatusBarCompat

open class SuperTitleBar : LinearLayout {

    /**
     * initAttrs fills these before initView reads them to build views. Later changes don't reach
     * views already built, except for statusBarVisible through setStatusBarVisible.
     */
    private var translucentActivity = false
    private var statusBarDarkText = false
    private var statusBarVisible = true

    @ColorInt
    private var statusBarColor = 0

    @Px
    private var bottomLineHeight = 0

    @ColorInt
    private var bottomLineColor = 0

    /**
     * -1 means no layout; createTitleBarView then returns null and the container stays empty.
     */
    @LayoutRes
    private var titleBarLayout = -1

    private lateinit var statusBarView: View
    private lateinit var titleBarContainer: FrameLayout
    private var titleBarView: View? = null
    private lateinit var bottomLineView: View

    constructor(context: Context) : super(context) {
        initView()
        onFinishInflate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(attrs)
        initView()
    }

    /**
     * Searches the content only, and returns null before onFinishInflate or when there is no
     * content.
     */
    fun <T : View?> getView(@IdRes id: Int): T? {
        return titleBarView?.findViewById<T>(id)
    }

    fun setStatusBarVisible(visible: Boolean) {
        statusBarVisible = visible
        if (visible) {
            statusBarView.visibility = VISIBLE
        } else {
            statusBarView.visibility = GONE
        }
    }

    /**
     * Called from the constructors before initView, so overrides must not touch views.
     * bottomLineHeight is read as a float pixel size and truncated, so 1.5 becomes 1.
     */
    protected open fun initAttrs(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperTitleBar, 0, 0)
        translucentActivity = typedArray.getBoolean(
            R.styleable.SuperTitleBar_stb_translucentActivity, translucentActivity
        )
        statusBarDarkText = typedArray.getBoolean(
            R.styleable.SuperTitleBar_stb_statusBarDarkText, statusBarDarkText
        )
        statusBarVisible = typedArray.getBoolean(
            R.styleable.SuperTitleBar_stb_statusBarVisible, statusBarVisible
        )
        statusBarColor = typedArray.getColor(
            R.styleable.SuperTitleBar_stb_statusBarColor, statusBarColor
        )
        bottomLineHeight = typedArray.getDimension(
            R.styleable.SuperTitleBar_stb_bottomLineHeight, bottomLineHeight.toFloat()
        ).toInt()
        bottomLineColor = typedArray.getColor(
            R.styleable.SuperTitleBar_stb_bottomLineColor, bottomLineColor
        )
        titleBarLayout = typedArray.getResourceId(
            R.styleable.SuperTitleBar_stb_titleBarLayout, titleBarLayout
        )
        typedArray.recycle()
    }

    protected open fun initView() {
        if (translucentActivity) {
            StatusBarCompat.transparent(context)
        }
        // One icon mode is always applied: light unless statusBarDarkText is true.
        if (statusBarDarkText) {
            StatusBarCompat.setIconDark(context)
        } else {
            StatusBarCompat.setIconLight(context)
        }
        orientation = VERTICAL
        // Built here but attached only in onFinishInflate.
        statusBarView = createStatusBarView()
        titleBarContainer = createTitleBarContainer()
        bottomLineView = createBottomLineView()
        setStatusBarVisible(statusBarVisible)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Accepts zero or one XML child; with one, it is detached and reused as the content, so
        // createTitleBarView is skipped.
        if (childCount > 1) {
            throw RuntimeException("super title bar can be at most one child")
        }
        val titleBarView = if (childCount == 1) {
            getChildAt(0).also {
                removeAllViews()
            }
        } else {
            createTitleBarView()
        }
        this.titleBarView = titleBarView
        if (titleBarView != null) {
            titleBarContainer.addView(titleBarView, titleBarView.layoutParams)
        }
        // Appended after the former children were removed, so the final order is status bar,
        // container, line; addViewInLayout does not request another layout pass.
        addViewInLayout(statusBarView, childCount, statusBarView.layoutParams)
        addViewInLayout(titleBarContainer, childCount, titleBarContainer.layoutParams)
        addViewInLayout(bottomLineView, childCount, bottomLineView.layoutParams)
    }

    private fun createStatusBarView(): View {
        val statusBarView = View(context)
        // The height is taken from StatusBarCompat once, when the view is created.
        statusBarView.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, StatusBarCompat.getHeight(context)
        )
        statusBarView.setBackgroundColor(statusBarColor)
        return statusBarView
    }

    private fun createTitleBarContainer(): FrameLayout {
        val titleBarContainer = FrameLayout(context)
        titleBarContainer.layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return titleBarContainer
    }

    private fun createBottomLineView(): View {
        val bottomLineView = View(context)
        bottomLineView.layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomLineHeight)
        bottomLineView.setBackgroundColor(bottomLineColor)
        return bottomLineView
    }

    /**
     * Inflates with this view as parent but does not attach, because onFinishInflate adds the
     * result to the container.
     */
    protected open fun createTitleBarView(): View? {
        val layoutId = titleBarLayoutId()
        return if (layoutId != -1) {
            LayoutInflater.from(context)
                .inflate(layoutId, this, false)
        } else null
    }

    @LayoutRes
    protected open fun titleBarLayoutId(): Int {
        return titleBarLayout
    }

    /**
     * Unwraps one level only, so a wrapper around another wrapper of the Activity yields null.
     */
    protected fun getActivity(): Activity? {
        val iContext = this.context
        if (iContext is Activity) {
            return iContext
        }
        if (iContext is ContextWrapper) {
            val baseContext = iContext.baseContext
            if (baseContext is Activity) {
                return baseContext
            }
        }
        return null
    }

}
