/*
 * Renders a cloze question stem as text in which each numbered blank becomes a clickable
 * ClozeAnswerSpan, and keeps those spans in step with the user's answers. setAnswerContent,
 * setAnswerContentV2 or setTopicText splits the stem on the blank marker, sizes and fills
 * answerList, and calls setSpanContent. setSpanContent builds the spanned text and keeps a lambda
 * that fetches its spans. The update methods then change answerList and the matching span, and
 * reassign the stored content so it is drawn again. The current blank and the render flags belong
 * to each view, and its spans read them from the view that made them.
 */
package com.elrelio.logic.module.question.v2.topic

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.view.ActionMode
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bridato.flexiblerichtextview.marktext.SelectIndex
import com.elneren.common.ext.humanToIndex
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.ClozeAnswerEntity
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.isCollectionAndSearch
import java.util.regex.Pattern

@SuppressLint("ViewConstructor")
class ClozeQuesText @JvmOverloads constructor(
    context: Context,
    textsize: Float,
    color: Int,
    private var isAnalyze: Boolean,
) : AppCompatTextView(context), TextCore {

    companion object {
        /**
         * Matches a marker such as "_3_". The digits are never read: blanks are numbered by the
         * order in which they occur in the stem.
         */
        private const val QUES_REGEX_CLOZE = "_[0-9]+_"
    }

    /**
     * Index of the current blank. It and the flags below belong to this view, and the spans it
     * builds read them from it.
     */
    internal var answerPosition = 0
    internal var enableInteraction = true //为 false 时填空不显示未答文字
    internal var enableNoAnswer = true //解析时是否将无答案的填空显示为未答
    internal var makeQuesMode: MakeQuesMode = MakeQuesMode.GroupPaper

    private fun initListener() {
        // The listener returns the trigger's result, so the trigger decides whether the touch is
        // consumed. The analyze state is read on each event, not when the listener is set.
        setOnTouchListener { _, event ->
            gestureTrigger.onTouchEvent(event, this.isAnalyze())
        }
    }

    init {
        // No extra spacing is added; each line's height is multiplied by 1.4.
        setLineSpacing(0F, 1.4F)
        setTextColor(color)
        setTextSize(textsize)
        initListener()
    }

    override fun isAnalyze(): Boolean = isAnalyze

    override fun setAnalyze(isAnalyze: Boolean) {
        this.isAnalyze = isAnalyze
    }

    private fun currentAnswerText(index: Int): String {
        val isShowText = this.isAnalyze() && enableInteraction && enableNoAnswer
        if (isShowText) {
            //解析时无答案的填空显示为未答
            return answerList?.get(index)?.let {
                // The stored pair text equals "1." only when the answer text was empty, so an
                // empty answer is also shown as not answered.
                return if ("${index + 1}." == it.first) " ${it.first + context.getString(R.string.ques_topic_no_reply)} " else " ${it.first} "
            } ?: " ${index + 1}." + context.getString(R.string.ques_topic_no_reply) + " "
        } else {
            //以全角空格包裹答案或序号
            return answerList?.get(index)?.let { "　${it.first}　" } ?: "　${index + 1}.　"
        }
    }

    /**
     * 解析且显示未答时以空格开头，否则以全角空格开头
     */
    private fun currentAnswerTextV2(index: Int): String {
        // This returns only the leading space and number of what currentAnswerText builds for the
        // same blank. A search for it therefore still finds the blank after its answer text
        // changes.
        return if (this.isAnalyze() && enableInteraction && enableNoAnswer) " ${index + 1}." else "　${index + 1}."
    }

    /**
     * The delegate is assigned after the init block has run. The touch listener reads it only when
     * an event arrives, and the trigger is created on the first touch.
     */
    private val gestureTrigger by lazy { ClozeGestureTrigger(this) {} }
    private var contentList: List<String>? = null
    private var spanContent: SpannableStringBuilder? = null

    //每个填空是否已解析，为空或越界时使用 isAnalyze
    private var clozeAnswerEntityList: List<ClozeAnswerEntity>? = null

    /**
     * 每个填空显示的 "序号.答案" 与是否答对
     */
    private var answerList: Array<Pair<String, Boolean>?>? = null
    /**
     * Set by setSpanContent. It returns the ClozeAnswerSpan objects of the last built content, in
     * the order getSpans gives. The update methods index these spans by blank number.
     */
    private var fetchAnswerSpanList: (() -> Array<ClozeAnswerSpan>?)? = null


    /**
     * Answers are matched to blanks by list order: answers[0] fills blank 1 and is stored as
     * "1.<answer>". Any entries beyond the segment count are dropped.
     */
    fun setAnswerContent(itemStemContent: String, position: Int = 0, answers: List<Pair<String, Boolean>>? = null) {
        enableInteraction = true
        answerPosition = position
        val pattern = Pattern.compile(QUES_REGEX_CLOZE)
        // Kotlin's split keeps trailing empty strings. A stem ending in a blank, such as "A_1_",
        // therefore gives ["A", ""], and that final blank is still counted.
        val contentList: List<String> = itemStemContent.split(pattern)
        // One slot is made per segment, which is one more than the number of blanks.
        answerList = arrayOfNulls(contentList.size)
        answers?.forEachIndexed { ix, pair ->
            if (ix < contentList.size) {
                answerList!![ix] = Pair("${ix + 1}.${pair.first}", pair.second)
            }
        }
        this.contentList = contentList

        setSpanContent()
    }

    fun setAnswerContentV2(itemStemContent: String, position: Int = 0, answers: List<ClozeAnswerEntity>? = null, quesStoreType: QuesStoreType) {
        enableInteraction = true
        //查询或者搜索时不显示未答
        enableNoAnswer = !isCollectionAndSearch(quesStoreType.type)

        answerPosition = position
        clozeAnswerEntityList = answers
        val pattern = Pattern.compile(QUES_REGEX_CLOZE)
        val contentList: List<String> = itemStemContent.split(pattern)
        answerList = arrayOfNulls(contentList.size)
        answers?.forEachIndexed { ix, answerEntity ->
            if (ix < contentList.size) {
                answerList!![ix] = Pair("${ix + 1}.${answerEntity.answerText}", answerEntity.isUserRight)
            }
        }
        this.contentList = contentList

        setSpanContent()
    }

    private fun setSpanContent() {
        val spanHelper = SpanUtils()
        // 在按填空分割的内容之间插入填空答案的 ClozeAnswerSpan
        this.contentList?.forEachIndexed { i, str ->
            spanHelper.append(str)
            // A span is appended only after segments whose index is below humanToIndex of the
            // size. The text after the last segment therefore gets no blank.
            if (i < this.contentList!!.size.humanToIndex()) {
                val answerText = currentAnswerText(i)
                val isHaveAnswer = answerList?.get(i) != null
                val isRightSign = answerList?.get(i)?.second == true

                // 每个填空是否显示解析
                val isAnalyzeResolve = clozeAnswerEntityList?.let {
                    if (!it.isNullOrEmpty() && i < it.size) {
                        it[i].isResolve
                    } else {
                        isAnalyze()
                    }
                } ?: isAnalyze()

                val clickAnswerSpan = ClozeAnswerSpan(
                    answerText,
                    onAnswerClick = { ca, ix ->
                        onClozeAnswerClick?.onAnswerClick(ca, ix)
                    },
                    currentIndex = i,
                    clozeText = this,
                    isAnalyze = isAnalyzeResolve,
                    isRightSign = isRightSign,
                    isAnswer = isHaveAnswer
                )
                // The span covers exactly the appended answer text, so its range moves together
                // with the blank's display string.
                spanHelper.append(answerText).setSpans(clickAnswerSpan)
            }
        }

        val spans = spanHelper.create()
        // The lambda captures this exact built content. Later updates change these span objects
        // and then set spanContent back as the text.
        this@ClozeQuesText.fetchAnswerSpanList = {
            spans.getSpans(0, spans.length, ClozeAnswerSpan::class.java)
        }
        text = spans
        this.spanContent = spans
    }

    /**
     * 返回当前填空文字所在行的区域
     */
    fun fetchCurrentAnswerRect(index: Int = answerPosition): Rect? {
        if (layout == null) return null
        if (text == null) return null
        if (answerList == null) return null
        // answerList.size - 1 is the number of blanks. With two blanks, any index of 2 or more
        // returns null.
        if (index >= answerList!!.size - 1) return null
        val find = currentAnswerText(index)
        // The first occurrence of the blank's display string in the whole text is used.
        val startIndex = text.indexOf(find)
        return if (startIndex < 0) {
            null
        } else {
            Rect().apply {
                val lineForOffset = layout.getLineForOffset(startIndex)
                // The returned Rect spans the whole line containing the blank, not just the blank
                // itself.
                layout.getLineBounds(lineForOffset, this)
            }
        }
    }

    fun fetchCurrentAnswerRectV2(index: Int = answerPosition): Rect? {
        if (layout == null) return null
        if (text == null) return null
        if (answerList == null) return null
        if (index >= answerList!!.size - 1) return null
        val find = currentAnswerTextV2(index)
        val startIndex = text.indexOf(find)
        return if (startIndex < 0) {
            null
        } else {
            Rect().apply {
                val lineForOffset = layout.getLineForOffset(startIndex)
                layout.getLineBounds(lineForOffset, this)
            }
        }
    }

    //更新选择的填空选项
    fun setSelectedAnswerByIndex(index: Int, string: String? = null) {
        if (answerList == null) return
        clearFocus()
        val spans = fetchAnswerSpanList?.invoke() ?: return
        // A null string leaves the answer unchanged but still moves the current blank below. The
        // previous right/wrong flag is kept, defaulting to false.
        if (index < answerList!!.size && string != null) {
            answerList!![index] =
                "${index + 1}.$string".let {
                    Pair(it, answerList!![index]?.second ?: false)
                }
            spans[index].answer = currentAnswerText(index)
        }
        answerPosition = index
        // Reassigning the content makes the view redraw the span whose answer changed.
        spanContent?.let { text = it }
    }

    //更新答题单
    fun onCheckedAnswerUpdateSpanContent(index: Int, string: String, isRight: Boolean) {
        if (answerList == null) {
            return
        }
        clearFocus()
        val spans = fetchAnswerSpanList?.invoke() ?: return
        if (index < answerList!!.size) {
            // Stores the checked answer together with its correctness, so later text rebuilds show
            // the result.
            answerList!![index] = Pair("${index + 1}.$string", isRight)
            spans[index].apply {
                isAnalyze = true
                isRightSign = isRight
                // The blank is marked as answered, then its displayed text is set.
                isAnswer = true
                answer = currentAnswerText(index)
            }.also {
                logD("======== $index ${spans[index].isAnswer} ${spans[index].isRightSign} ${spans[index].isAnswer} ${spans[index].answer}")
            }
        }

        answerPosition = index
        spanContent?.let { text = it }
    }

    fun onSwitchQuesUpdateSpanContent(index: Int, analyze: Boolean) {
        if (answerList == null) {
            return
        }
        clearFocus()
        val spans = fetchAnswerSpanList?.invoke() ?: return
        // The bound here is the number of spans rather than the size of answerList.
        if (index < spans.size) {
            spans[index].apply {
                isAnalyze = analyze
            }.also {
                logD("======== $index ${spans[index].isAnswer} ${spans[index].isRightSign} ${spans[index].isAnswer} ${spans[index].answer}")
            }
        }

        answerPosition = index
        spanContent?.let { text = it }
    }

    override fun setTopicText(text: CharSequence, isPureText: Boolean) {
        // This switches this view to full-width, numbered blanks without the no-reply text until
        // its next setAnswerContent call. No answers are filled in here.
        enableInteraction = false
        val pattern = Pattern.compile(QUES_REGEX_CLOZE)
        val contentList: List<String> = text.split(pattern)
        answerList = arrayOfNulls(contentList.size)
        this.contentList = contentList
        setSpanContent()
    }

    override fun setSelectable(flag: Boolean) {
        setTextIsSelectable(flag)
    }

    override fun setActionModeCallback(callback: ActionMode.Callback) {
        customSelectionActionModeCallback = callback
    }

    override fun getSelectionRect(): Rect {
        val rect = Rect()
        // Only the start line's bounds are used. Left comes from the selection's start offset and
        // right from its end offset, so for a selection over several lines the Rect mixes
        // positions from different lines.
        val startLine = layout.getLineForOffset(selectionStart)
        layout.getLineBounds(startLine, rect)
        rect.apply {
            left = layout.getPrimaryHorizontal(selectionStart).toInt()
            right = layout.getSecondaryHorizontal(selectionEnd).toInt()
        }
        return rect
    }

    override fun setLineCount(count: Int, oldCount: Int) {
        setLines(count)
    }

    override fun textLineCount(): Int = lineCount

    var onClozeAnswerClick: OnClozeAnswerClick? = null
    override fun getSelectionText(): String {
        // Throws if no selection exists and selectionStart is -1.
        return text.subSequence(selectionStart, selectionEnd).toString()
    }

    override fun getSelectionStartIndex(): Int {
        return selectionStart
    }

    override fun getSelectionEndIndex(): Int {
        return selectionEnd
    }

    override fun onSelectedChangeRange(startIndex: Int, endIndex: Int, isCancel: Boolean, callBack: OnMarkerChangeCallBack) {

    }

    override fun setMarkerIndexList(list: List<SelectIndex>?) {
    }

    override fun getView(): View = this
    override fun isExistMarker(): Boolean = false
}
