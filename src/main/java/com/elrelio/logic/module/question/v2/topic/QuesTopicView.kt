/*
 * Shows a question stem as a scrollable block: a vertical LinearLayout is the only direct child,
 * holding a row of tag chips, then a text core (rich text or cloze text chosen by type), then an
 * expand/fold footer. setContent hands the text to the core and, once the view has laid out,
 * compares the core's line count with minLineCount; if unfolding is enabled and the text is
 * longer, the footer collapses it and renders it as pure text. Text selection opens a custom
 * action menu whose items are forwarded to OnTextSelectionActionCallBack. When scrolling is
 * enabled, onMeasure pins the height to currentHeight, which updateHeight sets.
 */
package com.elrelio.logic.module.question.v2.topic

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bridato.flexiblerichtextview.marktext.SelectIndex
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.util.RomUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.ClozeAnswerEntity
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.QuesDifficultyLevel
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.parseQuesType
import com.elrelio.logic.module.question_v2.view.QuestionBankTitle

class QuesTopicView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null
) : NestedScrollView(context, attributeSet), OnTextCoreCallBack {

    companion object {
        /**
         * Values read from the qtv_type attribute; initTextCore builds a core only for these two,
         * so any other value leaves textCore unassigned and the first access to it throws.
         */
        const val TEXT_CORE_TYPE_FLEXIBLE_RICH = 0
        const val TEXT_CORE_TYPE_CLOZE = 1
    }

    private val onActionMode = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = true

        // The menu is cleared and inflated again from ques_action each time it is prepared, so the
        // marker items always reflect the current selection.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            menu?.clear()
            mode?.menuInflater?.inflate(R.menu.ques_action, menu)
            createShowMenu(menu)
            return false
        }

        // Translate is hidden on Xiaomi ROMs. Marker and cancel_marker never appear together: with
        // markers disabled both are removed, otherwise only cancel_marker is kept when the
        // selection already has a marker, and only marker is kept when it does not.
        private fun createShowMenu(menu: Menu?) {
            if (RomUtils.isXiaomi()) {
                menu?.removeItem(R.id.translate)
            }
            if (!isEnableMarker) {
                menu?.removeItem(R.id.marker)
                menu?.removeItem(R.id.cancel_marker)
            } else {
                if (textCore.isExistMarker()) {
                    menu?.removeItem(R.id.marker)
                } else {
                    menu?.removeItem(R.id.cancel_marker)
                }
            }
        }

        // The selection text is read before dispatch so every item works on the same string.
        // Translate anchors at the horizontal center and bottom edge of the selection rect. Marker
        // passes false to add and true to cancel, together with the selection's start and end
        // indices. mode.finish closes the menu after any item, including unknown ones.
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            val selection = textCore.getSelectionText()
            when (item?.itemId) {
                R.id.copy -> {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
                        text = selection
                    }
                    onTextSelectionActionCallBack?.onCopy(selection)
                }
                R.id.translate -> {
                    val rect = textCore.getSelectionRect()
                    onTextSelectionActionCallBack?.onTranslate(
                            selection, rect.exactCenterX(), rect.bottom.toFloat()
                    )
                }
                R.id.marker -> {
                    onTextSelectionActionCallBack?.onMarker(
                            selection, false, textCore.getSelectionStartIndex(), textCore.getSelectionEndIndex()
                    )
                }
                R.id.cancel_marker -> {
                    onTextSelectionActionCallBack?.onMarker(
                            selection, true, textCore.getSelectionStartIndex(), textCore.getSelectionEndIndex()
                    )
                }
            }
            mode?.finish()
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {

        }
    }


    /**
     * -1 means no height is pinned yet; the first measure pass with scrolling enabled replaces it
     * with the size from the height spec.
     */
    private var currentHeight = -1
    private var onTextSelectionActionCallBack: OnTextSelectionActionCallBack? = null
    private var textCharSequence: CharSequence? = null
    /**
     * With the default Int.MAX_VALUE no line count can exceed it, so the expand footer never
     * appears.
     */
    private var minLineCount = Int.MAX_VALUE
    /**
     * getDimension returns pixels when the attribute is set; otherwise this raw 17 is passed on
     * unchanged.
     */
    private var textSize = 17f

    private var isAnalyze = false
    private var isEnableUnfold = false

    private var isSelectable = false
    private var isEnableScroll = false
    private var isPureText = false

    private var textCoreType = TEXT_CORE_TYPE_FLEXIBLE_RICH

    private var isEnableMarker = false
    private var textColor = 0

    private var headTagLayout: HeadTagLayout? = null
    private var footTagLayout: FootTagLayout? = null

    private lateinit var textCore: TextCore

    /**
     * The helpers below look the content layout up as getChildAt(0), so it must be the first and
     * only direct child of this scroll view.
     */
    init {
        context.obtainStyledAttributes(attributeSet, R.styleable.QuesTopicView).apply {
            isAnalyze = getBoolean(R.styleable.QuesTopicView_qtv_isAnalyze, false)
            minLineCount = getInt(R.styleable.QuesTopicView_qtv_minLine, Int.MAX_VALUE)
            isEnableUnfold = getBoolean(R.styleable.QuesTopicView_qtv_isEnableUnfold, false)
            isSelectable = getBoolean(R.styleable.QuesTopicView_qtv_isSelectable, false)
            isEnableScroll = getBoolean(R.styleable.QuesTopicView_qtv_isEnableScroll, false)
            isPureText = getBoolean(R.styleable.QuesTopicView_qtv_pureText, false)
            textCoreType = getInt(R.styleable.QuesTopicView_qtv_type, textCoreType)
            isEnableMarker = getBoolean(R.styleable.QuesTopicView_qtv_enableMarker, isEnableMarker)
            textSize = getDimension(R.styleable.QuesTopicView_qtv_textSize, textSize)
            textColor = getColor(R.styleable.QuesTopicView_qtv_textColor, color(context,R.color.mba_primary_text_color))
            recycle()
        }
        isNestedScrollingEnabled = isEnableScroll
        val topicLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        addViewInLayout(topicLayout, 0, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // 设置头部空间
        headTagLayout = (headTagLayout ?: HeadTagLayout(context)).apply {
            // The header goes in first at index 0, so the core lands at 1 and the footer at 2.
            addViewInTopicLayout(this, 0)
        }
        // 设置题干
        initTextCore(textSize, textColor)

        // 设置展开尾布局
        footTagLayout = (footTagLayout ?: FootTagLayout(context)).apply {
            addViewInTopicLayout(this, 2)
        }
    }

    /**
     * Inserting at index 0 pushes the header, core and footer down by one; if the title is already
     * in the layout, the call does nothing.
     */
    fun addQuesTitleLayout(quesBankTitleView: QuestionBankTitle) {
        addViewInTopicLayout(quesBankTitleView, 0)
    }

    fun removeQuesTitleLayout(quesBankTitleView: QuestionBankTitle) {
        (getChildAt(0) as? LinearLayout)?.removeView(quesBankTitleView)
    }

    /**
     * Only the rich text core gets this view as its callback, so only that core can trigger
     * onNeedRefreshContent.
     */
    private fun initTextCore(textSize: Float, color: Int) {
        when (textCoreType) {
            TEXT_CORE_TYPE_FLEXIBLE_RICH -> {
                textCore = FlexibleRichText(context, textSize, color, isAnalyze).apply {
                    onTextCoreCallBack = this@QuesTopicView
                }
            }
            TEXT_CORE_TYPE_CLOZE -> {
                textCore = ClozeQuesText(context, textSize, color, isAnalyze)
            }
        }
        // Index 1 places the core between the header and the footer, as long as no title view has
        // been inserted ahead of them.
        addViewInTopicLayout(textCore.getView(), 1)
    }


    /**
     * The current core's view is detached; after that, a new core of coreType is always built and
     * its view inserted at index 1.
     */
    fun attachTextCore(coreType: Int) {
        if (::textCore.isInitialized) {
            removeViewByTextCore()
        }
        textCoreType = coreType
        initTextCore(textSize, textColor)
    }


    fun setMakeQuesMode(makeQuesMode: MakeQuesMode) {
        // Set on the current core when it is a cloze one; a core made later by attachTextCore
        // starts again from GroupPaper.
        (textCore as? ClozeQuesText)?.makeQuesMode = makeQuesMode
    }


    /**
     * Only stored; it takes effect on the next setContent or refreshContent.
     */
    fun setPureText(flag: Boolean) {
        this.isPureText = flag
    }

    /**
     * Markers are applied only outside analyze mode. The text is first rendered using isPureText,
     * then the selectable flag is applied. The posted block runs after layout, so textLineCount
     * reflects real wrapping. Example with unfolding enabled and minLineCount 3: five lines attach
     * the footer, which collapses the text; two lines skip the footer, and if pure text was used
     * or a footer was left from earlier content the stem is rendered again as rich text.
     */
    fun setContent(str: CharSequence, analyze: Boolean, markerList: List<SelectIndex>? = null) {
        textCharSequence = str
        textCore.setAnalyze(analyze)
        isAnalyze = analyze
        if (!analyze) {
            textCore.setMarkerIndexList(markerList)
        }
        textCore.setTopicText(str, isPureText)
        setIsTextSelectable(isSelectable)
        textCore.getView().post {
            val flag: Boolean = checkNeedAddExpandView()
            if (flag) {
                footTagLayout?.attach()
            }
            if (!flag) {
                // A footer left by earlier long content loses its button, and its line limit is
                // lifted before the text is shown again.
                val isFooterLeft = footTagLayout?.childCount != 0
                if (isFooterLeft) {
                    footTagLayout?.removeAllViews()
                    textCore.setLineCount(textCore.textLineCount(), textCore.textLineCount())
                }
                if (isPureText || isFooterLeft) {
                    textCore.setTopicText(str, false)
                }
            }
        }
    }

    /**
     * 设置题目填空答案 进行选择
     */
    fun setClozeContent(
            str: CharSequence, position: Int = 0, answers: List<Pair<String, Boolean>>? = null, analyze: Boolean = isAnalyze
    ) {
        // Calls setContent without markers, then casts the core view to ClozeQuesText, so the view
        // must have a cloze core attached or the cast throws ClassCastException.
        setContent(str, analyze)
        fetchCoreView<ClozeQuesText>().setAnswerContent(
                str.toString(), position, answers
        )
    }


    /**
     * 设置题目填空答案 进行选择
     */
    fun setClozeContentV2(
            str: CharSequence, position: Int = 0, answers: List<ClozeAnswerEntity>? = null, analyze: Boolean = isAnalyze, quesStoreType: QuesStoreType
    ) {
        // Same as setClozeContent, but the answers are ClozeAnswerEntity items and the store type
        // is passed to the cloze core.
        setContent(str, analyze)
        fetchCoreView<ClozeQuesText>().setAnswerContentV2(
                str.toString(), position, answers, quesStoreType
        )
    }


    /**
     * Does nothing until setContent has stored text. After every render it applies the selectable
     * flag and the action-mode callback again.
     */
    private fun refreshContent(isPureText: Boolean) {
        textCharSequence?.let {
            textCore.setTopicText(it, isPureText)
            setIsTextSelectable(isSelectable)
        }
    }


    /**
     * The action-mode callback is installed even when selection is being turned off.
     */
    fun setIsTextSelectable(flag: Boolean) {
        this.isSelectable = flag
        textCore.setSelectable(flag)
        textCore.setActionModeCallback(onActionMode)
    }

    fun setEnabledScroll(flag: Boolean) {
        this.isEnableScroll = flag
        isNestedScrollingEnabled = flag
        // requestLayout makes onMeasure apply or drop the pinned height straight away.
        requestLayout()
    }


    /**
     * With isInclude, height is taken as a bottom edge in the parent's coordinates and this view's
     * top is subtracted. Example: height 800, top 200, paddings 10 and 10 give 800 - 200 + 20 =
     * 620. The value only affects layout while scrolling is enabled.
     */
    fun updateHeight(height: Int, isInclude: Boolean = true) {
        var resultHeight = 0
        if (isInclude) {
            resultHeight = height - this.top
        } else {
            resultHeight = height
        }
        resultHeight += (paddingTop + paddingBottom)
        currentHeight = resultHeight
        requestLayout()
        invalidate()
    }

    /**
     * Returns -1 until updateHeight or a scrolling measure pass has set a height.
     */
    fun flexHeight(): Int {
        return currentHeight
    }


    /**
     * super measures the children normally. Only when scrolling is enabled is the height replaced,
     * and the width set to the spec size whatever its mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isEnableScroll) {
            if (currentHeight == -1) {
                currentHeight = MeasureSpec.getSize(heightMeasureSpec)
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), currentHeight)
        }
    }

    fun setQuesTopicTag(quesType: Int, can: Boolean) {
        parseQuesType(context, quesType)
        if (can) {
            context.getString(R.string.ques_disassemble_questions)
        }
    }

    /**
     * The chips are quesTypeName and, when can is true, the disassemble label after it; the array
     * is spread into attach's vararg.
     */
    fun setQuesTopicTag(level: Int, levelName: String, quesTypeName: String, can: Boolean) {
        headTagLayout?.attach(
                level, levelName, *(if (can) arrayOf(
                        quesTypeName, context.getString(R.string.ques_disassemble_questions)
                ) else {
                    arrayOf(quesTypeName)
                })
        )
    }

    fun setTextSelectionActionCallBack(callBack: OnTextSelectionActionCallBack) {
        this.onTextSelectionActionCallBack = callBack
    }

    fun onSelectedChangeRange(startIndex: Int, endIndex: Int, isCancel: Boolean, callBack: OnMarkerChangeCallBack) {
        textCore.onSelectedChangeRange(startIndex, endIndex, isCancel, callBack)
    }

    /**
     * Always false while unfolding is disabled. Example: minLineCount 4 with 4 lines gives false,
     * with 5 lines gives true.
     */
    private fun checkNeedAddExpandView(): Boolean {
        if (!isEnableUnfold) return false
        return textCore.textLineCount() > minLineCount
    }

    /**
     * A view already in the layout is left in place, so repeated calls cannot duplicate or move
     * it. The index must not exceed the child count, or addView throws.
     */
    private fun addViewInTopicLayout(view: View, index: Int) {
        getChildAt(0)?.let {
            if (it is LinearLayout) {
                if (it.indexOfChild(view) == -1) {
                    it.addView(
                            view, index, LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    )
                }
            }
        }
    }

    private fun removeViewByTextCore() {
        getChildAt(0)?.let {
            if (it is LinearLayout) {
                if (it.indexOfChild(textCore.getView()) != -1) {
                    it.removeView(textCore.getView())
                }
            }
        }
    }

    /**
     * The cast is unchecked here; a wrong T fails with ClassCastException where the result is used
     * as that type.
     */
    fun <T : TextCore> fetchCoreView(): T = textCore.getView() as T

    inner class HeadTagLayout(context: Context) : LinearLayout(
            context
    ) {
        init {
            orientation = HORIZONTAL
        }

        /**
         * Existing chips are removed first, so each call replaces the row. With a non-empty
         * levelName, a weight-1 spacer pushes the difficulty chip to the far end; an empty
         * levelName shows neither the spacer nor the difficulty chip.
         */
        fun attach(level: Int, levelName: String, vararg tags: String) {
            removeAllViews()
            tags.forEach {
                addView(createTagView(it))
            }
            if (levelName.isNotEmpty()) {
                addView(View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 1f
                    }
                })
                addView(createDifficultyTag(level, levelName))
            }
        }

        private fun createDifficultyTag(level: Int, levelName: String): TextView {
            return TextView(context).apply {
                setPadding(
                        8.dp, 3.dp, 8.dp, 4.dp
                )
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END
                    bottomMargin = 6.dp
                }
                textSize = 12f
                fetchQuesDifficultyTag(
                        this, level, levelName
                )
            }
        }

        /**
         * The label is also stored as the view's tag.
         */
        private fun createTagView(tagStr: String): TextView {
            return TextView(context).apply {
                background = ShapeBuilder().solid("#E6EDFD").corner(4f).build()
                textSize = 12f
                setTextColor(Color.parseColor("#3767F6"))
                setPadding(
                        6.dp, 3.dp, 6.dp, 4.dp
                )
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightMargin = 14.dp
                    bottomMargin = 6.dp
                }
                text = tagStr
                tag = tagStr
            }
        }


        /**
         * Colors come from the QuesDifficultyLevel entry whose level matches; with no match, the
         * default difficulty colors are used and the label is still set.
         */
        private fun fetchQuesDifficultyTag(
                view: TextView, level: Int, levelName: String
        ): TextView {
            var typeLevel = QuesDifficultyLevel.values().find { difficultyLevel ->
                difficultyLevel.level == level
            }
            typeLevel?.let {
                return view.apply {
                    background = ShapeBuilder().corner(4f).solid(it.background).build()
                    text = levelName
                    setTextColor(color(context, it.foreground))
                }
            }
            return view.apply {
                background = ShapeBuilder().corner(4f).solid(R.color.ques_difficulty_default_background).build()
                text = levelName
                setTextColor(color(context, R.color.ques_difficulty_default_foreground))
            }
        }
    }

    inner class FootTagLayout(context: Context) : LinearLayout(
            context
    ) {
        /**
         * isExpand false means the stem is collapsed to minLineCount lines; lineCount holds the
         * full count recorded by attach.
         */
        private var isExpand = false
        private var lineCount = 0

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
        }


        /**
         * Built lazily, so the footer stays empty until attach adds the view.
         */
        private val expandTextView by lazy {
            TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 14f
                setPadding(
                        0, 6.dp, 0, 0
                )
                setTextColor(
                        color(context, R.color.mba_three_text_color)
                )
                text = context.getString(R.string.ques_subject_expand)
                setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_search_ques_expand_down, 0
                )
                compoundDrawablePadding = 4.dp
                setOnClickListener { onExpandChange() }
            }
        }

        /**
         * Records the full line count, limits the core to minLineCount of those lines and renders
         * it as pure text. The button is added only once, however often attach is called.
         */
        fun attach() {
            if (indexOfChild(expandTextView) == -1) {
                addView(expandTextView)
            }
            // The core is folded below, so the button starts folded too.
            isExpand = false
            changeUI(R.string.ques_subject_expand, R.drawable.icon_search_ques_expand_down)
            textCore.run {
                lineCount = textLineCount()
                setLineCount(minLineCount, lineCount)
            }
            refreshContent(true)
        }

        /**
         * Expanding shows all recorded lines as rich text; folding returns to minLineCount lines
         * as pure text. The flag is flipped only after the UI and the content have been updated.
         */
        fun onExpandChange() {
            if (!isExpand) {
                changeUI(
                        R.string.ques_subject_fold, R.drawable.icon_search_ques_expand_up
                )
                textCore.setLineCount(lineCount, lineCount)
                refreshContent(false)
            } else {
                textCore.setLineCount(minLineCount, lineCount)
                changeUI(
                        R.string.ques_subject_expand, R.drawable.icon_search_ques_expand_down
                )
                refreshContent(true)
            }
            isExpand = !isExpand
        }


        private fun changeUI(textId: Int, drawableId: Int) {
            expandTextView.run {
                text = context.getString(textId)
                setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, drawableId, 0
                )
            }
        }

        private fun fetchExpandViewHeight(offset: Int = 0): Int {
            return textCore.getView().measuredHeight + offset
        }
    }


    /**
     * Called by the rich text core; it renders the stored text again using the current pure-text
     * setting.
     */
    override fun onNeedRefreshContent() {
        refreshContent(isPureText)
    }
}
