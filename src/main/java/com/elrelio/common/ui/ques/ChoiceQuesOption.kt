/*
 * Shows one answer option of a choice question as a FrameLayout that inflates a radio-button sign,
 * rich-text content, an exclude icon and a status icon, and sends every touch to a
 * GestureDetector. A single tap clears an exclusion or checks the option, and a long press toggles
 * exclude, whose setter gives haptic feedback and redraws the option. After either gesture,
 * onClickCallback and then the matching lambda are called if they are set. checkOption,
 * uncheckOption and excludeOption draw the answering states, and checkRight and checkUser draw the
 * review states.
 */
package com.elrelio.common.ui.ques

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elrelio.common.ui.R

class ChoiceQuesOption : FrameLayout {
    /**
     * Assigned in each constructor, and the only receiver of touch events through
     * dispatchTouchEvent.
     */
    private val gestureDetector: GestureDetector
    // long press will change exclude status
    @get:JvmName("isExclude")
    var exclude: Boolean = false
        set(value) {
            // The setter runs on every assignment, even when the value does not change, so
            // assigning false always redraws the unchecked look and clears any radio check.
            field = value
            // Fires on both long press and the single-tap path that clears an exclusion.
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            if (value) {
                excludeOption()
            }
            if (value.not()) {
                uncheckOption()
            }
        }
    /**
     * Cached so the state-drawing methods can set the text again after changing its color.
     */
    private var content: String = ""

    /**
     * When false, both gesture handlers return before changing state or calling any callback.
     */
    var enable = true

    /**
     * May stay unset; handlers test isInitialized before calling it.
     */
    lateinit var handleOnSingleTap: (option: ChoiceQuesOption) -> Unit

    lateinit var handleOnLongTap: (option: ChoiceQuesOption) -> Unit

    var onClickCallback: OnClickCallback? = null

    interface OnClickCallback {
        fun onClick(option: ChoiceQuesOption)
    }

    constructor(context: Context) : super(context) {
        // Inflating into this makes the children below reachable through findViewById.
        inflate(context, R.layout.common_ui_layout_choice_ques_option, this)

        // The radio button only shows state; its checked flag is changed only by the methods of
        // this class.
        findViewById<RadioButton>(R.id.rb_option).isEnabled = false
        findViewById<RadioButton>(R.id.rb_option).isClickable = false

        findViewById<FlexibleRichTextView>(R.id.tv_option_content).isEnabled = false
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).isClickable = false

        // Starts the sign in the primary text color.
        switchOptionTextColor(R.color.mba_primary_text_color)

        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {

            }

            // Fires on release of a short tap without waiting to rule out a double tap, because
            // only OnGestureListener is supplied.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                handleOnSingleClick()
                return true
            }

            // Returning true on the down event makes dispatchTouchEvent report it as handled, so
            // the rest of the gesture is delivered and taps and long presses can be detected.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            // After a long press the detector does not report the release as a single tap, so a
            // gesture never runs both handlers.
            override fun onLongPress(e: MotionEvent) {
                handleOnLongClick()
            }

        })
    }

    /**
     * Same setup as the one-argument constructor; this form is used when the view is inflated from
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.common_ui_layout_choice_ques_option, this)

        findViewById<RadioButton>(R.id.rb_option).isEnabled = false
        findViewById<RadioButton>(R.id.rb_option).isClickable = false

        findViewById<FlexibleRichTextView>(R.id.tv_option_content).isEnabled = false
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).isClickable = false

        switchOptionTextColor(R.color.mba_primary_text_color)

        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                handleOnSingleClick()
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                handleOnLongClick()
            }

        })
    }

    /**
     * Same setup again, for callers that pass a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.common_ui_layout_choice_ques_option, this)

        findViewById<RadioButton>(R.id.rb_option).isEnabled = false
        findViewById<RadioButton>(R.id.rb_option).isClickable = false

        findViewById<FlexibleRichTextView>(R.id.tv_option_content).isEnabled = false
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).isClickable = false

        switchOptionTextColor(R.color.mba_primary_text_color)

        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                handleOnSingleClick()
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                handleOnLongClick()
            }

        })
    }

    /**
     * Children and onTouchEvent never see touches; the detector's result decides whether the
     * gesture is consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(ev)
    }

    fun getOptionContent(): String {
        // Reads the text back from the view rather than the cached content.
        return findViewById<FlexibleRichTextView>(R.id.tv_option_content).getText()
    }

    fun setOptionContent(content: String) {
        this.content = content
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).setText(content)
    }

    fun setOptionSign(sign: String) {
        // Stores the sign with a trailing dot, for example "A" becomes "A.", which getOptionSign
        // removes again.
        findViewById<RadioButton>(R.id.rb_option).text = "$sign."
    }

    fun setOptionTag(tag: Int) {
        findViewById<RadioButton>(R.id.rb_option).tag = tag
    }

    fun getOptionTag(): Int {
        // setOptionTag must be called first; otherwise the tag is null and the cast to Int fails.
        return findViewById<RadioButton>(R.id.rb_option).tag as Int
    }

    private fun handleOnSingleClick() {
        if (!enable) return
        // An excluded option becomes unchecked, not checked, on a tap. A checked option stays
        // checked, yet the callbacks below still run.
        if (exclude) {
            exclude = false
        } else {
            if (isCheck().not()) {
                checkOption()
            }
        }


        onClickCallback?.onClick(this)
        if (::handleOnSingleTap.isInitialized) {
            handleOnSingleTap(this)
        }
    }

    private fun handleOnLongClick() {
        if (!enable) return
        // false to true draws the excluded look and clears any check; true to false draws the
        // unchecked look.
        exclude = !exclude
        onClickCallback?.onClick(this)
        if (::handleOnLongTap.isInitialized) {
            handleOnLongTap(this)
        }
    }

    fun getOptionSign(): String {
        // Drops everything from the last dot on, so "B." gives "B"; text without a dot is returned
        // whole.
        return findViewById<RadioButton>(R.id.rb_option).text.toString().substringBeforeLast(".")
    }

    /**
     * Leaves the exclude flag and exclude icon as they are; handleOnSingleClick calls this only
     * when the option is not excluded.
     */
    fun checkOption() {
        findViewById<RadioButton>(R.id.rb_option).apply {
            isChecked = true
            setTextColor(getColor(R.color.mba_primary_text_color))
        }
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).apply {
            setTextColor(getColor(R.color.mba_primary_text_color))
            setText(content)
        }
        findViewById<RelativeLayout>(R.id.rl_option_parent).apply {
            background = drawable(context, R.drawable.bg_ques_option_selected)
        }
    }

    /**
     * Default background, primary colors and a hidden exclude icon; the status icon is not
     * changed.
     */
    fun uncheckOption() {
        findViewById<RadioButton>(R.id.rb_option).apply {
            isChecked = false
            setTextColor(getColor(R.color.mba_primary_text_color))
        }
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).apply {
            setTextColor(getColor(R.color.mba_primary_text_color))
            setText(content)
        }
        findViewById<RelativeLayout>(R.id.rl_option_parent).apply {
            background = drawable(context, R.drawable.bg_ques_option_default)
        }
        findViewById<ImageView>(R.id.iv_option_exclude).gone()
    }

    /**
     * Greys out the sign and content with the prompt color, clears the check and shows the exclude
     * icon, but does not set the exclude flag.
     */
    fun excludeOption() {
        findViewById<RadioButton>(R.id.rb_option).apply {
            isChecked = false
            setTextColor(getColor(R.color.mba_prompt_text_color))
        }
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).apply {
            setTextColor(getColor(R.color.mba_prompt_text_color))
            setText(content)
        }
        findViewById<RelativeLayout>(R.id.rl_option_parent).apply {
            background = drawable(context, R.drawable.bg_ques_option_default)
        }
        findViewById<ImageView>(R.id.iv_option_exclude).visible()
    }

    /**
     * Review state for the correct answer: the check is cleared, and the correct background and
     * status icon are shown.
     */
    fun checkRight() {
        findViewById<RadioButton>(R.id.rb_option).apply {
            isChecked = false
            setTextColor(getColor(R.color.mba_primary_text_color))
        }
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).apply {
            setTextColor(getColor(R.color.mba_primary_text_color))
            setText(content)
        }
        findViewById<RelativeLayout>(R.id.rl_option_parent).apply {
            background = drawable(context, R.drawable.bg_ques_option_correct)
        }
        findViewById<ImageView>(R.id.iv_ques_status).apply {
            visible()
            setImageDrawable(drawable(context, R.drawable.ic_ques_option_correct))
        }
    }

    /**
     * Review state for the user's choice, drawn with the error background and status icon.
     */
    fun checkUser() {
        findViewById<RadioButton>(R.id.rb_option).apply {
            isChecked = false
            setTextColor(getColor(R.color.mba_primary_text_color))
        }
        findViewById<FlexibleRichTextView>(R.id.tv_option_content).apply {
            setTextColor(getColor(R.color.mba_primary_text_color))
            setText(content)
        }
        findViewById<RelativeLayout>(R.id.rl_option_parent).apply {
            background = drawable(context, R.drawable.bg_ques_option_error)
        }

        findViewById<ImageView>(R.id.iv_ques_status).apply {
            visible()
            setImageDrawable(drawable(context, R.drawable.ic_ques_option_error))
        }
    }

    fun isCheck(): Boolean {
        return findViewById<RadioButton>(R.id.rb_option).isChecked
    }

    /**
     * true leads to checkOption and false to uncheckOption; the exclude flag is not changed either
     * way.
     */
    fun isCheckOption(boolean: Boolean) {
        when {
            boolean -> {
                checkOption()
            }
        }

        when {
            boolean.not() -> {
                uncheckOption()
            }
        }

    }

    /**
     * Changes only the radio button's background, not the option's container.
     */
    fun switchOptionBg(res: Int) {
        findViewById<RadioButton>(R.id.rb_option).apply {
            setBackgroundResource(res)
        }
    }

    fun switchOptionTextColor(res: Int) {
        findViewById<RadioButton>(R.id.rb_option).apply {
            // Resolves the color resource through this view's context.
            setTextColor(color(context, res))
        }
    }
}
