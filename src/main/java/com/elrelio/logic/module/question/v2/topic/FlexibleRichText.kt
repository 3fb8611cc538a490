/*
 * Wraps FlexibleRichTextView behind the TextCore interface and adds character-level marking.
 * Marked positions are kept in markerList, one SelectIndex per character. onSelectedChangeRange
 * adds or removes a range, sorts the list, passes it to OnMarkerChangeCallBack and asks
 * OnTextCoreCallBack for a content refresh. When the view later delivers its spanned token result,
 * the init callback groups the positions into ranges and paints each one with a background color
 * span. Selection queries read the view's own selection start and end.
 */
package com.elrelio.logic.module.question.v2.topic

import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.ActionMode
import android.view.View
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.bridato.flexiblerichtextview.marktext.MarkLaTeXtView
import com.bridato.flexiblerichtextview.marktext.SelectIndex
import com.elneren.common.ext.color
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.sp2px
import com.elneren.common.util.logD
import com.elrelio.logic.R

class FlexibleRichText(
    context: Context,
    textSize: Float,
    color: Int,
    private var isAnalyze: Boolean
) : FlexibleRichTextView(context), TextCore {

    /**
     * Stays null until setMarkerIndexList or the first range change. It holds the marked character
     * positions, which are sorted after every change made through onSelectedChangeRange.
     */
    private var markerList: MutableList<SelectIndex>? = null


    var onTextCoreCallBack: OnTextCoreCallBack? = null

    private var ssb: SpannableStringBuilder? = null
    override fun isAnalyze(): Boolean {
        return this.isAnalyze
    }

    override fun setAnalyze(isAnalyze: Boolean) {
        this.isAnalyze = isAnalyze
    }

    override fun setSelectable(flag: Boolean) {
        changeTextIsSelectable(flag)
    }

    override fun setTopicText(text: CharSequence, isPureText:Boolean) {
        setPureText(isPureText)
        setText(text.toString())
    }

    override fun setActionModeCallback(callback: ActionMode.Callback) {
        setActionMode(callback)
    }

    /**
     * Equal counts pass 0 to setLinesLimit, while different counts pass newCount. For example, (3,
     * 3) gives 0 and (3, 5) gives 3.
     */
    override fun setLineCount(newCount: Int, oldCount: Int) {
        if (newCount == oldCount) {
            setLinesLimit(0)
        } else {
            setLinesLimit(newCount)
        }
    }

    override fun setMarkerIndexList(list: List<SelectIndex>?) {
        markerList = list?.toMutableList()
    }

    init {
        setTextSize(sp2px(textSize))
        setTextColor(color)
        // Marker spans are applied only here, when a token result arrives, so marker changes show
        // up through a later result.
        setOnSetTokenResultCallback { span ->
            ssb = span
            refreshSelectedTextMarkList(span)
        }
    }

    /**
     * Walks the sorted list and closes a range when the entry at indexToHuman(position) lies past
     * the end, or when its index differs from indexToHuman(item.index). The next range then starts
     * at that entry's index.
     */
    private fun refreshSelectedTextMarkList(ssb: SpannableStringBuilder) {
        val groupMarker = mutableListOf<Pair<Int, Int>>()
        markerList?.also { list ->
            if (list.isNotEmpty()) {
                var start = list.first().index
                list.forEachIndexed { index, item ->
                    if (indexToHuman(index) >= list.size) {
                        groupMarker.add(Pair(start, item.index))
                    } else if (list[indexToHuman(index)].index != indexToHuman(item.index)) {
                        groupMarker.add(Pair(start, item.index))
                        start = list[indexToHuman(index)].index
                    }
                }
            }
        }
        logD("groupMarker $groupMarker")
        // Every grouped range gets its own BackgroundColorSpan in the marked-background color.
        groupMarker.forEach {
            ssb.setSpan(
                BackgroundColorSpan(context.color(R.color.colorTextMarkMarkedBg)),
                it.first, it.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onSelectedChangeRange(
        startIndex: Int,
        endIndex: Int,
        isCancel: Boolean,
        callBack: OnMarkerChangeCallBack
    ) {
        // Creating the list lazily lets the first change work even if setMarkerIndexList was never
        // called.
        if (markerList == null) markerList = mutableListOf()
        markerList?.also { list ->
            when (isCancel) {
                true -> removeSelectedIndexRange(list, startIndex, endIndex)
                else -> addSelectedChangeRange(list, startIndex, endIndex)
            }
            // Sorting has to come before the callback and the refresh, because the grouping in
            // refreshSelectedTextMarkList relies on ascending order.
            list.sort()
            callBack.callBack(list)
            onTextCoreCallBack?.onNeedRefreshContent()
        }
    }

    private fun removeSelectedIndexRange(
        list: MutableList<SelectIndex>,
        startIndex: Int,
        endIndex: Int
    ) {
        // Iterating backwards means removeAt never shifts entries that have not been visited yet.
        // A range of 2..4 removes the entries for 2, 3 and 4.
        for (i in list.lastIndex downTo 0) {
            list[i].apply {
                if (startIndex <= index && index <= endIndex) {
                    list.removeAt(i)
                }
            }
        }
    }

    private fun addSelectedChangeRange(
        list: MutableList<SelectIndex>,
        startIndex: Int,
        endIndex: Int
    ) {
        //先把老的取消
        for (i in list.lastIndex downTo 0) {
            list[i].apply {
                if (startIndex <= index && index <= endIndex) {
                    //反向操作，先退，再进
                    list.removeAt(list.indexOf(this))
                }
            }
        }
        //再把新的赋值
        for (index in startIndex..endIndex) {
            // Adds one entry per position, both ends inclusive, so 5..7 adds three. The loop above
            // already removed old entries in the range, so no position is added twice.
            list.add(
                SelectIndex(
                    index,
                    MarkLaTeXtView.MarkMode.BG_WRAP,
                    context.color(R.color.colorTextMarkMarkedBg)
                )
            )
        }
    }

    /**
     * 是否存在在标记信息
     */
    override fun isExistMarker(): Boolean {
        // Returns true only when both the selection start and the selection end are marked.
        // Positions between them are not checked, and a null list gives false.
        markerList?.also {
            val s = it.find {
                it.index == getSelectionStartIndex()
            }
            val e = it.find {
                it.index == getSelectionEndIndex()
            }
            return s != null && e != null
        }
        return false
    }

    override fun textLineCount(): Int {
        return lines
    }

    override fun getSelectionText(): String {
        var start = super.getSelectionStart()
        var end = super.getSelectionEnd()
        // Returns "" when either bound is negative, the start is at or past the text length, or the
        // end is past it, so a selection ending at the last character still returns its text.
        return if (start < 0 || start >= text.length || end < 0 || end > text.length) {
            ""
        } else {
            text.toString().substring(start, end)
        }
    }

    override fun getSelectionStartIndex(): Int {
        return super.getSelectionStart()
    }

    override fun getSelectionEndIndex(): Int {
        return super.getSelectionEnd()
    }

    override fun getSelectionRect(): Rect {
        // Always returns an empty Rect.
        return Rect()
    }

    override fun getView(): View {
        return this
    }
}
