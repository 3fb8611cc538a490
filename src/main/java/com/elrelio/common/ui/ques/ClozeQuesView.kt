/*
 * Shows a cloze question as scrollable text in which each numbered blank marker becomes a tappable
 * span showing either a placeholder like "__2__" or a filled answer like "__2.x__". setQuesContent
 * splits the content at the markers, fills answerList and calls parseContent, which rebuilds the
 * whole spannable and collects its SelectableSpan objects. switchQuesIndex then marks one span as
 * pressed and scrolls its line into view above the bottom slider area. currentIndex, answerList,
 * spannable and clickableSpans are shared by all of these, and parseContent must run before
 * switchQuesIndex can highlight anything.
 */
package com.elrelio.common.ui.ques

import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import com.elneren.common.ext.color
import com.elneren.common.ext.setPadding
import com.elneren.common.ext.setTextColorRes
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.logD
import com.elrelio.common.ui.R
import java.util.regex.Pattern

class ClozeQuesView : ScrollView {

    companion object {
        /**
         * Used as a split separator, so the markers themselves never appear in contentList; only
         * the text between them does.
         */
        val QUES_REGEX_CLOZE = "_[0-9]+_"
    }

    private var quesType = ""
    private var quesContent = ""
    /**
     * The text pieces between blanks: n pieces mean n - 1 blanks.
     */
    var contentList: List<String>? = null
    /**
     * Same size as contentList; slot i holds the formatted answer for blank i or null, and the
     * last slot is never read by parseContent.
     */
    var answerList: Array<String?>? = null

    private var contentView: TextView? = null
    var clickableSpans : Array<SelectableSpan>? = null
    private var currentIndex = 0
    /**
     * Scroll position saved before the text is reset, so it can be restored once the new layout
     * exists.
     */
    private var lastScrollY = 0
    var spannable: SpannableStringBuilder? = null
    private var onClozeClickCallback: OnClozeClickCallback? = null

    private val clickableSpanGestureTrigger : ClickableSpanGestureTrigger

    /**
     * Height kept clear at the bottom of the viewport when a blank is scrolled into view; lazy
     * because it reads resources from the context.
     */
    private val sliderH by lazy { context.resources.getDimension(R.dimen.exam_slider_height).toInt() }

    constructor(context: Context) : super(context) {
        val contentView = TextView(context)
        this.contentView = contentView
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView.textSize = 17f
        contentView.setLineSpacing(0f, 1.4f)
        contentView.setTextColorRes(R.color.mba_primary_text_color)
        contentView.setPadding(context.resources.getDimension(R.dimen.marginMiddle).toInt())
        contentView.setTextIsSelectable(true)
        addView(contentView, layoutParams)

        // Touches on the text go to clickableSpanGestureTrigger, and its return value decides
        // whether the event is consumed; the other two constructors repeat this same setup.
        clickableSpanGestureTrigger = ClickableSpanGestureTrigger(contentView)
        contentView.setOnTouchListener { _, event ->
            clickableSpanGestureTrigger.onTouchEvent(event)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val contentView = TextView(context)
        this.contentView = contentView
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView.textSize = 17f
        contentView.setLineSpacing(0f, 1.4f)
        contentView.setTextColorRes(R.color.mba_primary_text_color)
        contentView.setPadding(context.resources.getDimension(R.dimen.marginMiddle).toInt())
        contentView.setTextIsSelectable(true)
        addView(contentView, layoutParams)

        clickableSpanGestureTrigger = ClickableSpanGestureTrigger(contentView)
        contentView.setOnTouchListener { _, event ->
            clickableSpanGestureTrigger.onTouchEvent(event)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val contentView = TextView(context)
        this.contentView = contentView
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView.textSize = 17f
        contentView.setLineSpacing(0f, 1.4f)
        contentView.setTextColorRes(R.color.mba_primary_text_color)
        contentView.setPadding(context.resources.getDimension(R.dimen.marginMiddle).toInt())
        contentView.setTextIsSelectable(true)
        addView(contentView, layoutParams)

        clickableSpanGestureTrigger = ClickableSpanGestureTrigger(contentView)
        contentView.setOnTouchListener { _, event ->
            clickableSpanGestureTrigger.onTouchEvent(event)
        }
    }

    /**
     * Needs contentList and answerList to be set first. For "A _1_ B _2_ C" the pieces are "A ", "
     * B " and " C", giving " (type) A " + span0 + " B " + span1 + " C".
     */
    private fun parseContent() {
        val spanBuilder = SpanUtils()
        spanBuilder.append(" ($quesType) ").setForegroundColor(color(context, R.color.colorTheme))
        contentList!!.forEachIndexed { index, str ->
            spanBuilder.append(str)
            // No blank follows the last piece.
            if (index < contentList!!.size - 1) {
                val answer = answerList!![index]
                // An empty slot shows the numbered placeholder, e.g. "__2__" for index 1;
                // otherwise it shows the stored "__2.x__" text.
                if (answer.isNullOrEmpty())
                    spanBuilder.append("__${index + 1}__")
                        .setClickSpan(object : SelectableSpan(
                            color(context, R.color.mba_primary_text_color),
                            color(context, R.color.colorTheme)) {
                                // The callback runs before the highlight moves, so it sees the
                                // tapped index before switchQuesIndex changes currentIndex.
                                override fun onClick(widget: View) {
                                    onClozeClickCallback?.onClozeClick(index)
                                    switchQuesIndex(index)
                                }
                            }
                        )
                else
                    spanBuilder.append(answer)
                        .setClickSpan(object : SelectableSpan(
                            color(context, R.color.mba_primary_text_color),
                            color(context, R.color.colorTheme)) {
                            override fun onClick(widget: View) {
                                onClozeClickCallback?.onClozeClick(index)
                                switchQuesIndex(index)
                            }
                        })
            }
        }
        spannable = spanBuilder.create()

        // switchQuesIndexRunnable indexes this array by blank number.
        clickableSpans = spannable?.getSpans(0, spannable?.length ?: 0, SelectableSpan::class.java)
        contentView?.text = spannable
        clickableSpans?.also {
            if(it.isNotEmpty())
                // The first blank starts highlighted; switchQuesIndex moves the highlight when
                // another index is current.
                it[0]?.setPressed(true)
        }
    }

    fun setQuesTypeName(type: String): ClozeQuesView {
        quesType = type
        return this
    }

    fun setOnClozeClickCallback(onClozeClickCallback: OnClozeClickCallback): ClozeQuesView {
        this.onClozeClickCallback = onClozeClickCallback
        return this
    }

    fun setQuesContent(content: String, currIndex: Int = 0, answers: List<String>? = null): ClozeQuesView {
        currentIndex = currIndex
        quesContent = content
        // For example, answers ["x"] set answerList[0] to "__1.x__" and leave the other slots
        // null.
        contentList = content.split(Pattern.compile(QUES_REGEX_CLOZE))
        answerList = arrayOfNulls(contentList!!.size)
        answers?.forEachIndexed { index, str ->
            answerList!![index] = "__${index + 1}.${str}__"
        }

        parseContent()

        // Index 0 is already highlighted by parseContent, so only a nonzero index needs the
        // switch.
        if (currentIndex > 0)
            switchQuesIndex(currentIndex)
        return this
    }

    /**
     * Shows a plain string without touching spannable or clickableSpans; the next switchQuesIndex
     * puts the spannable text back.
     */
    fun refreshQuesContent(content: String) {
        contentView?.text = content
    }

    /**
     * Returns the displayed text, including the type label and formatted answers, not the raw
     * quesContent.
     */
    fun getQuesContent(): String = contentView?.text.toString()

    /**
     * Rebuilds the whole spannable so the blank's text and span ranges change together, then
     * highlights that blank again.
     */
    fun setAnswer(answer: String, index: Int) {
        answerList!![index] = "__${index + 1}.${answer}__"
        parseContent()
        switchQuesIndex(index)
    }

    private val switchQuesIndexRunnable = Runnable {
        clickableSpans?.forEachIndexed { index, clozeSpan ->
            clickableSpans?.also {
                // Only the span at currentIndex stays pressed.
                it[index]?.setPressed(index == currentIndex)
            }
        }

        lastScrollY = scrollY
        logD("lastScrollY->$lastScrollY")

        //重新设置文本并重置可选状态，清除焦点
        contentView?.text = spannable
        val isSelected = contentView?.isTextSelectable
        contentView?.setTextIsSelectable(false)
        contentView?.clearFocus()
        contentView?.setTextIsSelectable(isSelected == true)
        contentView?.requestLayout()

        // Runs before the next draw, so the layout reflects the new text before line positions are
        // measured.
        contentView?.also { OneShotPreDrawListener.add(it, Runnable {
            val layout = contentView?.layout ?: return@Runnable
            val textContent = contentView?.text ?: return@Runnable

            scrollTo(0, lastScrollY)
            logD("scrollTo lastScrollY->$lastScrollY")

            val answer = answerList!![currentIndex]
            val spanTag = if (answer.isNullOrEmpty()) "__${currentIndex + 1}__" else answer
            // The span is found by searching the text for its marker; the first match is used.
            val spanPosition = textContent.indexOf(spanTag)
            if (spanPosition < 0)
                return@Runnable

            val bounds = Rect()
            layout.getLineBounds(layout.getLineForOffset(spanPosition), bounds)

            // A zero centre is treated as no usable bounds, and nothing scrolls.
            if (bounds.centerY() == 0)
                return@Runnable
            bounds.offset(0, contentView?.totalPaddingTop ?: 0)

            // For example, with height 1000, sliderH 200 and scrollY 0, a line whose bottom is 900
            // passes 800, so the view scrolls to 900 - 1000 + 200 = 100.
            if (bounds.top < scrollY) {
                smoothScrollTo(0, bounds.top)
                logD("scrollTo 1->${bounds.top}")
            } else if (bounds.bottom > scrollY + height - sliderH) {
                smoothScrollTo(0, bounds.bottom - height + sliderH)
                logD("scrollTo 2->${bounds.bottom - height + sliderH}")
            }
        }) }
    }

    fun switchQuesIndex(target: Int) {
        // currentIndex is stored before the guards, so it is kept even when nothing can be
        // highlighted yet.
        currentIndex = target
        if (clickableSpans == null)
            return
        if(contentView?.text == null || answerList == null)
            return

        switchQuesIndexRunnable.run()
    }

    interface OnClozeClickCallback {
        fun onClozeClick(index: Int)
    }
}
