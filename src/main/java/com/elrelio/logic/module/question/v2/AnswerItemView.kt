/*
 * A single answer option for a question, built as a FrameLayout that inflates the option layout
 * and shows the label and the rich-text answer. A few state flags decide which of five looks
 * refresh() paints. While answering (isEnableCheck true), excluded beats chosen, which beats
 * normal; during analysis, right beats a shown error, which beats normal. Callers switch modes
 * with onAnswer or onAnalyze, and each resets every flag before refreshing. All touches go to a
 * GestureDetector: a tap selects or restores, a long press toggles exclusion, and each reports
 * sign through onItemChecked or onItemLong.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.drawable_ext.Shape
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.logD
import com.elrelio.logic.R

/**
 * 选项的控件
 * @param context ：上下文
 * @param answer：答案
 * @param sign：选项标识
 * @param signShow：显示的选项序号
 * */
class AnswerItemView(context: Context, val answer: String, val sign: String,signShow:String) : FrameLayout(context) {
    /**
     * 选择的回调
     * */
    var onItemChecked:((String)->Unit)?=null
    /**
     * 长按的回调
     * */
    var onItemLong:((String,Boolean)->Unit)?=null
    //答案的状态：是对的
    var isRight = false
        /**
         * Only onAnalyze sets this to true; onAnswer forces it back to false, so it affects the
         * style only in analysis mode.
         */
        private set
    //显示错误的标识
    private var showError = false
    //是否错误
    var isError = false
        /**
         * The error style is used only when this and showError are both true and isRight is false.
         */
        private set
    //是否可以点击
    var isEnableCheck = false
        /**
         * This starts false, so a new view ignores taps until onAnswer runs; it gates both
         * gestures and picks which branch refresh takes.
         */
        private set
    //用户是否选了这个答案
    var isUserCheck = false
        private set
    //是否排除了这个答案
    var isExclude = false
        /**
         * In refresh, exclusion wins over isUserCheck; onExclude also clears isUserCheck.
         */
        private set

    //正确答案的序号背景
    private val rightNumberBg: Drawable by lazy {
        // Each background is built on first use and then reused by every later refresh of this
        // view.
        val builder = ShapeBuilder()
        builder.shape(Shape.OVAL) //圆形
        builder.solid(R.color.ques_answer_right_num)  //背景色
        builder.build()
    }

    //正确答案的背景
    private val rightAnswerBg: Drawable by lazy {
        val builder = ShapeBuilder()
        builder.shape(Shape.RECTANGLE)//矩形
        builder.corner(8f) //圆角
        builder.solid(R.color.ques_answer_right_bg)  //背景色
        builder.build()
    }

    //错误答案的序号背景
    private val errorNumberBg: Drawable by lazy {
        val builder = ShapeBuilder()
        builder.shape(Shape.OVAL)//圆形
        builder.solid(R.color.ques_answer_error_num)  //背景色
        builder.build()
    }

    //错误答案的背景
    private val errorAnswerBg: Drawable by lazy {
        val builder = ShapeBuilder()
        builder.shape(Shape.RECTANGLE)//矩形
        builder.corner(8f) //圆角
        builder.solid(R.color.ques_answer_error_bg)  //背景色
        builder.build()
    }

    //正常答案的序号背景
    private val normalNumberBg: Drawable by lazy {
        val builder = ShapeBuilder()
        builder.shape(Shape.OVAL)//圆形
        builder.stroke(R.color.ques_answer_normal_num, 1f) //边框
        builder.build()
    }

    //正常答案的背景
    private val normalAnswerBg: Drawable by lazy {
        val builder = ShapeBuilder()
        builder.shape(Shape.RECTANGLE)//矩形
        builder.corner(8f) //圆角
        builder.solid(R.color.ques_answer_normal_bg)  //背景色
        builder.build()
    }

    //用户答案的序号背景
    private val checkNumberBg: Drawable by lazy {
        val builder = ShapeBuilder()
        builder.shape(Shape.OVAL)//圆形
        builder.solid(R.color.mba_theme_normal_color)  //背景色
        builder.build()
    }

    // 手势识别，处理单击和长按
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        // The detector does not also deliver a tap-up for a press that became a long press, so one
        // gesture never both selects and excludes.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // 处理单击事件
            handleSingleClick()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            handleLongClick()
        }
        // Returning true on down makes dispatchTouchEvent claim the gesture, so the rest of its
        // events keep arriving.
        override fun onDown(e: MotionEvent): Boolean {
           return true
        }
    })

    init {
        // The label gets signShow and the body gets the answer trimmed at the end and passed
        // through lineUpEnd; both children are made non-clickable.
        inflate(context, R.layout.view_answer_option_item, this)
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).isEnabled = false
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).isClickable = false
        findViewById<TextView>(R.id.tv_option).isEnabled = false
        findViewById<TextView>(R.id.tv_option).isClickable = false
        findViewById<TextView>(R.id.tv_option).text =signShow
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).setText(answer.trimEnd().lineUpEnd())
    }

    /**
     * Does nothing unless answering. Tapping an excluded option restores it and reports
     * onItemLong(sign,false), not onItemChecked, so the listener sees the exclusion lifted. Any
     * other tap selects and reports onItemChecked(sign), even if the option was already selected.
     */
    private fun handleSingleClick() {
        // 处理单击事件
        logD("-=-=-=-==-= 之前 $isExclude $isUserCheck $isEnableCheck $isRight $isError")
        if(isEnableCheck)
        {
            if(isExclude)
            {
               onNormal()
                onItemLong?.invoke(sign,false)
            } else{
                onCheck()
                onItemChecked?.invoke(sign)
            }
        }
        logD("-=-=-=-==-= 之后 $isExclude $isUserCheck $isEnableCheck $isRight $isError")
    }

    /**
     * Toggles exclusion. For example, a first long press gives isExclude true and reports
     * (sign,true), and a second gives (sign,false). Both paths leave isUserCheck false, so a
     * selected option loses its selection. Haptic feedback fires only when answering.
     */
    private fun handleLongClick() {
       logD("-=-=-=-==-= 之前 $isExclude $isUserCheck $isEnableCheck $isRight $isError")
        // 处理长按事件
        if(isEnableCheck){
            if(!isExclude){
                onExclude()
            } else{
                onNormal()
            }
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            // This reads isExclude after the toggle, so the boolean is the new state.
            onItemLong?.invoke(sign,isExclude)
        }
        logD("-=-=-=-==-= 之后 $isExclude $isUserCheck $isEnableCheck $isRight $isError ${findViewById<TextView>(R.id.tv_option).text} $sign")
    }

    /**
     * Every event goes only to the detector and super is never called, so child views, including
     * the clickable contentView, never receive touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 将触摸事件传递给GestureDetector处理
        return gestureDetector.onTouchEvent(ev)
    }

    /**
     * 排除状态
     * */
    fun onExclude(){
        isExclude=true
        isUserCheck=false

       refresh()
    }
    /**
     * 用户选择
     * */
    fun onCheck(){
        // Only isUserCheck changes, so if the option is still excluded, refresh keeps the excluded
        // style.
        isUserCheck=true

        refresh()
    }
    /**
     * 取消选择或者恢复点击
     * */
    fun onNormal(){
        isUserCheck=false
        isExclude=false
        refresh()
    }
    /**
     * 刷新
     * */
    fun refresh(){
        // A pure function of the flags, safe to call again at any time. For example, when
        // answering with isExclude and isUserCheck both true, the excluded style is shown.
        if (isEnableCheck) {
            if(isExclude){
                onExcludeStyle()
            }else{
                if (isUserCheck) {
                    answerStyle()
                } else {
                    normalStyle()
                }
            }
        }else{
            // 解析时不展示用户的选择，只展示正确或错误的样式
            if (isRight) {
                // A right option gets the right style even if isError and showError are also true.
                rightStyle()
            }  else if( showError&&isError){
                errorStyle()
            }    else {
                normalStyle()
            }
        }

    }
    /**
     * 做题
     * @param isCheck：用户是否选择了
     * @param isExclude：是否排除了
     * */
    fun onAnswer(isCheck:Boolean,isExclude:Boolean){
        // Analysis flags are cleared so a view reused from analysis does not keep the right or
        // error look. Both arguments come from the caller, which lets saved choices and exclusions
        // be restored.
        isRight=false
        isEnableCheck=true
        isError = false
        isUserCheck=isCheck
        showError=false// 做题时不显示错误
        this.isExclude=isExclude
        // The clickable flag of contentView follows isEnableCheck; touches themselves are still
        // handled by dispatchTouchEvent.
        findViewById<LinearLayout>(R.id.contentView).isClickable = isEnableCheck
        refresh()
    }
    /**
     * 解析
     * @param isRight：是否正确
     * @param isError：是否是错误的
     * @param needError：是否显示错误标识
     * */

    fun onAnalyze(isRight:Boolean,isError:Boolean,needError:Boolean =true){
        // The user's choice and exclusion are dropped, so analysis shows only right or wrong. With
        // needError false, a wrong option falls through to the normal style.
        this.isRight=isRight
        isEnableCheck=false
        this.isError = isError
        isUserCheck=false
        showError=needError
        this.isExclude=false
        findViewById<LinearLayout>(R.id.contentView).isClickable = isEnableCheck
        refresh()
    }

    /**
     * The corner mark takes the right icon, and its visibility is passed to inVisible with
     * showError.
     */
    private fun rightStyle() {
        findViewById<TextView>(R.id.tv_option).background = rightNumberBg
        findViewById<LinearLayout>(R.id.contentView).background = rightAnswerBg
        findViewById<View>(R.id.view_line).setBackgroundColor(context.color(R.color.ques_answer_right_line))
        findViewById<TextView>(R.id.tv_option).setTextColor(context.color(R.color.colorWhite))
        findViewById<ImageView>(R.id.corner_mark).setImageResource(R.drawable.icon_ques_answer_right)
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).changeTextColor(context.color(R.color.mba_primary_text_color))
        findViewById<ImageView>(R.id.corner_mark).inVisible(showError)
        findViewById<View>(R.id.exclude_line).gone()
    }

    /**
     * Keeps the normal backgrounds but recolors the label and body with the exclude text color and
     * shows exclude_line; the corner mark is hidden.
     */
    private fun onExcludeStyle(){
        findViewById<TextView>(R.id.tv_option).background = normalNumberBg
        findViewById<LinearLayout>(R.id.contentView).background = normalAnswerBg
        findViewById<View>(R.id.view_line).setBackgroundColor(context.color(R.color.ques_answer_normal_line))
        findViewById<TextView>(R.id.tv_option).setTextColor(context.color(R.color.ques_answer_exclude_text_color))
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).changeTextColor(context.color(R.color.ques_answer_exclude_text_color))
        findViewById<ImageView>(R.id.corner_mark).visibility = View.INVISIBLE
        findViewById<View>(R.id.exclude_line).visible()
    }

    private fun errorStyle() {
        findViewById<TextView>(R.id.tv_option).background = errorNumberBg
        findViewById<LinearLayout>(R.id.contentView).background = errorAnswerBg
        findViewById<View>(R.id.view_line).setBackgroundColor(context.color(R.color.ques_answer_error_line))
        findViewById<TextView>(R.id.tv_option).setTextColor(context.color(R.color.colorWhite))
        findViewById<ImageView>(R.id.corner_mark).setImageResource(R.drawable.icon_ques_answer_error)
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).changeTextColor(context.color(R.color.mba_primary_text_color))
        findViewById<ImageView>(R.id.corner_mark).inVisible(showError)
        findViewById<View>(R.id.exclude_line).gone()
    }

    private fun normalStyle() {
        findViewById<TextView>(R.id.tv_option).background = normalNumberBg
        findViewById<LinearLayout>(R.id.contentView).background = normalAnswerBg
        findViewById<View>(R.id.view_line).setBackgroundColor(context.color(R.color.ques_answer_normal_line))
        findViewById<TextView>(R.id.tv_option).setTextColor(context.color(R.color.mba_prompt_text_color))
        findViewById<ImageView>(R.id.corner_mark).visibility = View.INVISIBLE
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).changeTextColor(context.color(R.color.mba_primary_text_color))
        findViewById<View>(R.id.exclude_line).gone()
    }

    /**
     * Same as normalStyle except for the filled theme-colored label circle and the white label
     * text.
     */
    private fun answerStyle() {
        findViewById<TextView>(R.id.tv_option).background = checkNumberBg
        findViewById<ImageView>(R.id.corner_mark).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.contentView).background = normalAnswerBg
        findViewById<View>(R.id.view_line).setBackgroundColor(context.color(R.color.ques_answer_normal_line))
        findViewById<TextView>(R.id.tv_option).setTextColor(context.color(R.color.colorWhite))
        findViewById<FlexibleRichTextView>(R.id.mark_view_answer).changeTextColor(context.color(R.color.mba_primary_text_color))
        findViewById<View>(R.id.exclude_line).gone()
    }
}
