/*
 * Builds a ready-made title bar on SuperTitleBar. It reads left icon, left text, title and
 * right-side settings from the SimpleTitleBar styleable, inflates its own fixed layout and binds
 * the child views, then applies the settings in onFinishInflate. The base class sets the order:
 * initAttrs runs from the constructor, createTitleBarView runs from the base onFinishInflate, and
 * the lateinit views can be used only after that call returns.
 */
package com.elrelio.common.ui.titlebar

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.elrelio.common.ui.R

/**
 * Give this view no child in XML: with one, the base class uses that child and never calls
 * createTitleBarView, so the lateinit views stay unbound.
 */
class SimpleTitleBar : SuperTitleBar {

    private lateinit var llRight: LinearLayout
    private var titleText: String? = null
    private var titleTextColor = 0
    private var leftIconToBack = false

    /**
     * Drawable resource id; 0 or below counts as no icon, because onFinishInflate uses it only
     * when it is greater than 0.
     */
    @DrawableRes
    private var leftIcon = 0

    /**
     * A value of 0 means no tint is applied, so fully transparent can't serve as a tint.
     */
    @ColorInt
    private var leftIconColor = 0
    private var leftText: String? = null
    private var leftTextColor = 0
    private var rightText: String? = null
    private var rightTextColor = 0

    @DrawableRes
    private var rightIcon = 0

    @ColorInt
    private var rightIconColor = 0
    /**
     * Read with getDimension, so a dimension attribute arrives already converted to pixels.
     * 0 means not set, and the right text then uses 14sp.
     */
    private var rightTextSize = 0f
    private var rightReverse = false
    private var rightIsBold = false

    /**
     * Assigned only in createTitleBarView; reading any of these views earlier throws because they
     * are lateinit.
     */
    lateinit var leftIconView: ImageView
        private set
    lateinit var leftTextView: TextView
        private set
    lateinit var titleTextView: TextView
        private set
    lateinit var rightIconView: ImageView
        private set
    lateinit var rightTextView: TextView
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Runs from the SuperTitleBar constructors that take attrs, after the base attributes are
     * read; the context-only constructor never calls it. Colors with no attribute fall back to
     * colorTextBlack, and strings fall back to null.
     */
    override fun initAttrs(attrs: AttributeSet?) {
        super.initAttrs(attrs)
        val titleTextColor = ContextCompat.getColor(context, R.color.colorTextBlack)
        val defaultColor = ContextCompat.getColor(context, R.color.colorTextBlack)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBar)
        leftIconToBack =
            typedArray.getBoolean(R.styleable.SimpleTitleBar_simpletb_leftIconToBack, leftIconToBack)
        leftIcon = typedArray.getResourceId(R.styleable.SimpleTitleBar_simpletb_leftIcon, leftIcon)
        leftIconColor =
            typedArray.getColor(R.styleable.SimpleTitleBar_simpletb_leftIconColor, defaultColor)
        leftText = typedArray.getString(R.styleable.SimpleTitleBar_simpletb_leftText)
        leftTextColor =
            typedArray.getColor(R.styleable.SimpleTitleBar_simpletb_leftTextColor, defaultColor)
        titleText = typedArray.getString(R.styleable.SimpleTitleBar_simpletb_titleText)
        this.titleTextColor =
            typedArray.getColor(R.styleable.SimpleTitleBar_simpletb_titleTextColor, titleTextColor)
        rightText = typedArray.getString(R.styleable.SimpleTitleBar_simpletb_rightText)
        rightTextColor =
            typedArray.getColor(R.styleable.SimpleTitleBar_simpletb_rightTextColor, defaultColor)
        rightIcon = typedArray.getResourceId(R.styleable.SimpleTitleBar_simpletb_rightIcon, rightIcon)
        rightIconColor =
            typedArray.getColor(R.styleable.SimpleTitleBar_simpletb_rightIconColor, defaultColor)
        rightTextSize =
            typedArray.getDimension(R.styleable.SimpleTitleBar_simpletb_rightTextSize, 0f)
        rightReverse =
            typedArray.getBoolean(R.styleable.SimpleTitleBar_simpletb_rightReverse, rightReverse)
        rightIsBold =
            typedArray.getBoolean(R.styleable.SimpleTitleBar_simpletb_rightTextIsBold, rightIsBold)
        typedArray.recycle()
    }

    override fun titleBarLayoutId(): Int {
        return R.layout.common_ui_simple_title_bar
    }

    /**
     * The base implementation inflates titleBarLayoutId, which here always names a real layout, so
     * the !! holds.
     */
    override fun createTitleBarView(): View? {
        val view = super.createTitleBarView()!!
        leftIconView = view.findViewById(R.id.iv_left_icon)
        leftTextView = view.findViewById(R.id.tv_left_text)
        titleTextView = view.findViewById(R.id.tv_title)
        llRight = view.findViewById(R.id.ll_right)
        rightTextView = view.findViewById(R.id.tv_right_text)
        rightIconView = view.findViewById(R.id.iv_right_icon)
        return view
    }

    /**
     * Does nothing when the context is neither an Activity nor directly wraps one.
     */
    fun onLeftViewClick() {
        val activity = getActivity() ?: return
        activity.finish()
    }

    override fun onFinishInflate() {
        // Must run first, because the base call creates and binds the child views that every line
        // below reads.
        super.onFinishInflate()
        // Back mode shows leftIcon or the default back drawable and finishes on tap; a plain
        // leftIcon is shown with no click handler; otherwise the icon is GONE.
        if (leftIconToBack) {
            leftIconView.visibility = VISIBLE
            if (leftIcon > 0) {
                leftIconView.setImageResource(leftIcon)
            } else {
                leftIconView.setImageResource(R.drawable.ic_title_bar_back_1)
            }
            leftIconView.setOnClickListener { onLeftViewClick() }
        } else if (leftIcon > 0) {
            leftIconView.visibility = VISIBLE
            leftIconView.setImageResource(leftIcon)
        } else {
            leftIconView.visibility = GONE
        }
        if (leftIconColor != 0) {
            leftIconView.setColorFilter(leftIconColor)
        }

        // Left text is hidden for null and for empty strings, but the right text below is hidden
        // only for null, so an empty right text still takes space.
        if (TextUtils.isEmpty(leftText)) {
            leftTextView.visibility = GONE
        } else {
            leftTextView.visibility = VISIBLE
            leftTextView.text = leftText
            leftTextView.setTextColor(leftTextColor)
        }

        titleTextView.text = titleText
        titleTextView.setTextColor(titleTextColor)

        if (rightText == null) {
            rightTextView.visibility = GONE
        } else {
            rightTextView.visibility = VISIBLE
            rightTextView.text = rightText
            rightTextView.setTextColor(rightTextColor)
            if (rightTextSize > 0) {
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
            } else {
                rightTextView.textSize = 14.0f
            }

            // Bold is only switched on here; false leaves the layout's typeface.
            if (rightIsBold){
                rightTextView.setTypeface(Typeface.DEFAULT_BOLD)
            }
        }

        if (rightIcon > 0) {
            rightIconView.visibility = VISIBLE
            rightIconView.setImageResource(rightIcon)
        } else {
            rightIconView.visibility = GONE
        }
        if (rightIconColor != 0) {
            rightIconView.setColorFilter(rightIconColor)
        }
        // For example, children [text, icon] become [icon, text]. removeAllViewsInLayout detaches
        // them without requesting layout, and the addView calls then request it.
        if (rightReverse) {
            // Re-add the right-side children in reverse order
            val views: MutableList<View> = ArrayList()
            for (i in llRight.childCount - 1 downTo 0) {
                val childAt = llRight.getChildAt(i)
                views.add(childAt)
            }
            llRight.removeAllViewsInLayout()
            for (childAt in views) {
                llRight.addView(childAt)
            }
        }

    }

    /**
     * Changes only the text: if rightText was null the view stays GONE, and calling this before
     * inflation finishes throws.
     */
    fun setRightText(stringRes: Int) {
        rightTextView.text = context.getString(stringRes)
    }

}
