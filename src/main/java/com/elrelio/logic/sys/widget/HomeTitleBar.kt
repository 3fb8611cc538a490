/*
 * A home-screen title bar built on SuperTitleBar, inflated from the layout returned by
 * titleBarLayoutId. Its methods look views up by id on each call and either expose them to callers
 * for click handling or restyle them: a project-type label with an arrow icon, a search icon, a
 * sign-in badge and an exam countdown. darkColorTheme and gradientColor are two alternative color
 * schemes, one using fixed resource colors and the other caller-supplied colors, so whichever ran
 * last decides the look. displayGlobalMab hides the right-hand controls and the countdown.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.ExamCountdownTextView
import com.elrelio.common.ui.titlebar.SuperTitleBar
import com.elrelio.logic.R

class HomeTitleBar : SuperTitleBar {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Returns the sign-in container so callers can attach their own click handling.
     */
    fun rightSignInView() :RelativeLayout = findViewById(R.id.layout_sign_in)

    fun rightSearchView() :ImageView = findViewById(R.id.iv_search)

    fun getProjectView() :LinearLayout = findViewById(R.id.ll_project_type)
    /**
     * An empty type string hides the arrow icon, so the bar shows no dangling indicator beside a
     * blank label.
     */
    fun setProjectType(type:String){
        findViewById<TextView>(R.id.tv_project_type).text = type
        findViewById<ImageView>(R.id.iv_project_type).visible(type.isNotEmpty())
    }
    fun visibleProject(show: Boolean) {
        findViewById<LinearLayout>(R.id.ll_project_type).visible(show)
    }

    /**
     * Attaches the handler to the whole project-type row, so taps on its text or its icon both
     * reach the callback.
     */
    fun onClickProject(click :(View)->Unit){
        findViewById<LinearLayout>(R.id.ll_project_type).click { click(it) }
    }

    override fun titleBarLayoutId() = R.layout.home_title_bar

    /**
     * Tints the icons and project text with the primary text color and swaps the sign-in
     * background, for a title bar over a light background.
     */
    fun darkColorTheme(){

        findViewById<ImageView>(R.id.iv_search).imageTintList = ColorStateList.valueOf(color(context,R.color.mba_primary_text_color))
        findViewById<ImageView>(R.id.iv_search).imageTintList = ColorStateList.valueOf(color(context,R.color.mba_primary_text_color))
        findViewById<TextView>(R.id.tv_project_type).setTextColor(color(context,R.color.mba_primary_text_color))
        findViewById<ImageView>(R.id.iv_project_type) .imageTintList = ColorStateList.valueOf(color(context,R.color.mba_primary_text_color))
        findViewById<ExamCountdownTextView>(R.id.exam_count_view).defaultColor()
        findViewById<TextView>(R.id.tv_sign_in).setBackgroundResource( R.drawable.shape_home_top_sign_in)
       

    }

    /**
     * textColor must be a resolved color value, not a resource id, since it is wrapped directly in
     * ColorStateList.valueOf and passed to setTextColor.
     */
    fun gradientColor ( textColor :Int , topExamDay : Int , topExamTitle :Int){
        findViewById<ImageView>(R.id.iv_search).imageTintList = ColorStateList.valueOf(textColor)
        findViewById<ImageView>(R.id.iv_search).imageTintList = ColorStateList.valueOf(textColor)
        findViewById<ImageView>(R.id.iv_project_type) .imageTintList = ColorStateList.valueOf(textColor)
        findViewById<TextView>(R.id.tv_project_type).setTextColor(textColor)
        findViewById<ExamCountdownTextView>(R.id.exam_count_view).setExamColor(topExamDay, topExamTitle)
        findViewById<TextView>(R.id.tv_sign_in).setBackgroundResource(R.drawable.shape_home_top_sign_in_1)

    }

    fun setExamDays(days : Int){

        findViewById<ExamCountdownTextView>(R.id.exam_count_view).setDayText(days)

    }

    /**
     * Uses invisible rather than gone, so the hidden views keep their space and the rest of the
     * bar does not shift.
     */
    fun displayGlobalMab(){

        findViewById<LinearLayout>(R.id.ll_right).invisible()
        findViewById<ExamCountdownTextView>(R.id.exam_count_view).invisible()
    }

}
