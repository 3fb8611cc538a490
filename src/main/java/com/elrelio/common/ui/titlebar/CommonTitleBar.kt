/*
 * Builds a title bar that accounts for the status bar. The frame's height is the title row plus
 * the status bar height, and the inflated row is pushed down by that height so one background
 * color also fills the status bar strip. Constructors that take attributes read every styled value
 * once in initView, which sets the text, visibility, icons and click handlers; the public setters
 * change single child views afterwards. Click handlers read the listener properties when clicked,
 * so listeners may be set at any time, and a null listener makes the click do nothing.
 */
package com.elrelio.common.ui.titlebar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elneren.common.util.px2sp
import com.elrelio.common.ui.R
import kotlinx.android.synthetic.main.common_ui_common_title_bar.view.*

import per.goweii.statusbarcompat.StatusBarCompat

class CommonTitleBar : FrameLayout {

    @set:JvmName("titleBackListenerValue") var titleBackListener: TitleBackListener? = null
    @set:JvmName("titleRightClickListenerValue") var titleRightClickListener: TitleRightClickListener? = null
    @set:JvmName("titleRightImgClickListenerValue") var titleRightImgClickListener: TitleRightImgClickListener? = null
    @set:JvmName("titleLeftTextClickListenerValue") var titleLeftTextClickListener: TitleLeftTextClickListener? = null

    fun setTitleBackListener(listener: TitleBackListener?) { titleBackListener = listener }
    fun setTitleRightClickListener(listener: TitleRightClickListener?) { titleRightClickListener = listener }
    fun setTitleRightImgClickListener(listener: TitleRightImgClickListener?) { titleRightImgClickListener = listener }
    fun setTitleLeftTextClickListener(listener: TitleLeftTextClickListener?) { titleLeftTextClickListener = listener }

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs!!)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(attrs!!)
    }

    private fun initView(attributeSet: AttributeSet?) {
        // Every attribute below is read from this array, so it must stay open until the recycle
        // call at the end of this method.
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.CommonTitleBar)
        // The row is inflated without a parent, so it has no layout params until they are assigned
        // below. The same background color, white by default, goes on both the row and this frame
        // so the status bar strip matches.
        val rootView = LayoutInflater.from(context).inflate(R.layout.common_ui_common_title_bar, null).apply {
            setBackgroundColor(typeArray.getColor(R.styleable.CommonTitleBar_bgColor, Color.WHITE))
        }
        setBackgroundColor(typeArray.getColor(R.styleable.CommonTitleBar_bgColor, Color.WHITE))
        // The frame height is the title dimension plus the status bar height; for example, a 144
        // px title and a 72 px status bar give a 216 px frame.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            (context.resources.getDimension(R.dimen.common_ui_title_height) + StatusBarCompat.getHeight(
                context
            )).toInt()
        )
        rootView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            (context.resources.getDimension(R.dimen.common_ui_title_height)).toInt()
        ).apply {
            // The row keeps only the title height and starts below the status bar, so in that
            // example it spans 72 px to 216 px.
            topMargin = StatusBarCompat.getHeight(
                context
            )
        }
        // The child view lookups that follow search inside this frame, so the row must be added
        // before any of them is touched.
        addView(rootView)

        //设置标题字号
        tv_title.textSize = px2sp(
            typeArray.getDimension(
                R.styleable.CommonTitleBar_textSize,
                context.resources.getDimension(R.dimen.common_ui_title)
            )
        )
        //设置标题
        tv_title.text = typeArray.getString(R.styleable.CommonTitleBar_titleText)
        //后退监听
        tv_back.setOnClickListener { titleBackListener?.onBack() }
        //判断是否显示后退按钮
        val showBack = typeArray.getBoolean(R.styleable.CommonTitleBar_showBack, true)
        tv_back.visibility = if (showBack) View.VISIBLE else View.GONE
        //判断是否显示左侧标题
        val showLeftTitle = typeArray.getBoolean(R.styleable.CommonTitleBar_showLeftTitle, false)
        // The left text is hidden by default while the back button is shown by default, unless the
        // attributes say otherwise.
        tv_left_text.apply {
            visibility = if (showLeftTitle) View.VISIBLE else View.GONE
            text = typeArray.getString(R.styleable.CommonTitleBar_leftTitle)
        }
        //判断是否显示右侧标题
        val showRightTitle = typeArray.getBoolean(R.styleable.CommonTitleBar_showRightTitle, false)
        tv_right_title.apply {
            visibility = if (showRightTitle) View.VISIBLE else View.GONE
            text = typeArray.getString(R.styleable.CommonTitleBar_rightTitle)
            setOnClickListener { titleRightClickListener?.onRightTitleClick() }
        }
        //判断是否显示右侧图片
        val showRightImg = typeArray.getBoolean(R.styleable.CommonTitleBar_showRightImg, false)
        // The right title's visibility, as set just above, decides once where this image sits:
        // before the title's start edge, or at the parent's end. Later visibility setters do not
        // re-run that choice.
        iv_right_img.apply {
            visibility = if (showRightImg) View.VISIBLE else View.GONE
            setImageDrawable(typeArray.getDrawable(R.styleable.CommonTitleBar_rightImg))
        }
        //判断右侧标题和图片左右位置关系
        if (tv_right_title.visibility == View.VISIBLE) {
            (iv_right_img.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.START_OF, R.id.tv_right_title)
        } else {
            (iv_right_img.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END)
        }
        iv_right_img.setOnClickListener { titleRightImgClickListener?.onRightImgClick() }
        tv_left_text.setOnClickListener { titleLeftTextClickListener?.onLeftTextClick() }
        // This runs only after the last attribute read, because the array must not be read once
        // recycled.
        typeArray.recycle()
    }

    //设置标题
    fun setTitle(title: String) {
        tv_title.text = title
    }

    //设置标题颜色
    fun setTitleColor(color: Int) {
        tv_title.setTextColor(color)
    }

    //设置左按钮图片颜色
    fun setBackColor(color: Int) {
        // Applies one color to every state of the back icon.
        tv_back.imageTintList = ColorStateList.valueOf(color)
    }

    /**
     * Exposes the child view directly, so callers can change anything the setters here do not
     * cover.
     */
    val leftTitle: TextView
        get() = tv_left_text

    //设置右侧标题
    fun setRightTitle(title: String) {
        tv_right_title.text = title
    }

    //设置右侧标题是否显示
    fun setRightTitleVisiable(visable: Boolean) {
        tv_right_title.visibility = if (visable) View.VISIBLE else View.GONE
    }

    //设置右侧图片是否显示
    fun setRightImgVisiable(visable: Boolean) {
        iv_right_img.visibility = if (visable) View.VISIBLE else View.GONE
    }

    fun setRightImg(resId: Int) {
        iv_right_img.setImageResource(resId)
    }

    val rightImg: ImageView
        get() = iv_right_img

    fun setRightTitleVisible(visible: Boolean) {
        tv_right_title.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLeftTitleVisible(visible: Boolean) {
        tv_left_text.visibility = if (visible) View.VISIBLE else View.GONE
    }

    val backView: ImageView
        get() = tv_back

    fun setBackVisible(visible: Boolean) {
        tv_back.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Makes the left text and the back button mutually exclusive: true shows the text and hides
     * the back button, and false does the reverse.
     */
    fun switchLeftTitleOrBack(show: Boolean) {
        tv_left_text.visibility = if (show) View.VISIBLE else View.GONE
        tv_back.visibility = if (show) View.GONE else View.VISIBLE
    }

    fun switchLeftSelectable(selectable: Boolean) {
        if (selectable) {
            // Bounds must be set from the drawable's minimum size, because setCompoundDrawables
            // draws at each drawable's own bounds, which start out empty.
            var drawableStart = context.getDrawable(R.drawable.selector_check_and_not)
            drawableStart = drawableStart?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            tv_left_text.compoundDrawablePadding = context.resources.getDimension(R.dimen.marginMiddle).toInt()
            tv_left_text.setCompoundDrawables(drawableStart, null, null, null)
        } else {
            tv_left_text.compoundDrawablePadding = 0
            tv_left_text.setCompoundDrawables(null, null, null, null)
        }
    }

    fun switchLeftSelected(selected: Boolean) {
        // Selecting the view updates its drawable state, which the start drawable added by
        // switchLeftSelectable follows if it reacts to the selected state.
        tv_left_text.isSelected = selected
    }

    val rightTitle: TextView
        get() = tv_right_title
}
