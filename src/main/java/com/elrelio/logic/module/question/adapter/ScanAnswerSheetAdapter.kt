/*
 * Binds a sectioned answer-sheet list in which header rows show a section title and question rows
 * show either option chips or text inputs for a subjective answer, along with OCR status views.
 * Text typed into the inputs is written straight back into the bound item's userSign, and watchers
 * are swapped on every bind so a recycled EditText writes only into its current item. A nested
 * ScanOptionAdapter is created once per recycled row and refreshed on each bind, and its clicks
 * also write userSign. Rows at a section's end get rounded bottom styling.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingBottom
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.AnswerSheetSection
import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType

import java.util.ArrayList

class ScanAnswerSheetAdapter(data: List<AnswerSheetSection>) :
    BaseSectionQuickAdapter<AnswerSheetSection, BaseViewHolder>(
        R.layout.item_scan_answer_sheet_ques,
        R.layout.item_scan_answer_sheet_header,
        data
    ) {
    /**
     * Holds the one watcher currently attached to each EditText, so the next bind of a recycled
     * view can detach it before calling setText; otherwise the old watcher would copy the new text
     * into the item it was first bound to.
     */
    private val watcherMap = mutableMapOf<EditText, TextWatcher>()
    override fun convertHead(helper: BaseViewHolder, item: AnswerSheetSection?) {
        helper.setText(R.id.tv_section_title, item?.header)
            .setText(R.id.tv_second_ques_title, item?.paperName)
            .setGone(R.id.tv_second_ques_title, helper.bindingAdapterPosition == 0)
    }

    override fun convert(helper: BaseViewHolder, item: AnswerSheetSection?) {
        item ?: return
        // False when ques is null, so such rows use the objective layout.
        val isSubjective = item.t.ques?.let { isSubjectivityQuesType(it.quesType) } == true
        var content = item.t.userSign
        // With a title input, the first line of userSign is the title and the rest is the answer
        val analysisText =
            if (item.t.userSign.isNotBlank() && showTitleInput(item.t.ques?.quesType)) {
                // With limit 2, "T\nline1\nline2" gives title "T" and content "line1\nline2".
                // Without a newline the split has one element, so the title receives the whole
                // userSign and the content is empty.
                val split = item.t.userSign.split("\n", limit = 2)
                content = split.getOrNull(1) ?: ""
                split.getOrNull(0) ?: ""
            } else ""
        val etAnalysis = helper.getView<EditText>(R.id.et_two_line_input)
        val etAnalysisContent = helper.getView<EditText>(R.id.et_analysis_content)
        val tvAnswerSize = helper.getView<TextView>(R.id.tv_answer_size)
        etAnalysisContent.hint = item.t.ques?.subjectiveTipMsg
        // Each question row shows exactly one of the objective and subjective groups.
        helper.setGone(R.id.group_objective_ques, isSubjective.not())
            .setGone(R.id.group_subjective_ques, isSubjective)
            .setText(R.id.tv_ques_index_0, "${item.t.totalIndex}.")
            .setText(R.id.tv_ques_index_1, "${item.t.totalIndex}.")
            .setGone(
                R.id.et_two_line_input,
                showTitleInput(item.t.ques?.quesType)
            )
            .setGone(
                R.id.view_title_line,
                showTitleInput(item.t.ques?.quesType)
            )
            .setGone(
                R.id.tv_temp_answer,
                helper.getView<Group>(R.id.group_subjective_ques).isVisible
                        && item.t.localImgList?.isNotEmpty() == true
            )
            .setText(R.id.tv_temp_answer, item.t.localImgList?.size?.toString() ?: "0")
            .setText(
                R.id.tv_input_answer,
                if (item.t.userSign.isNotBlank() && item.t.localImgList?.isNotEmpty() == true) {
                    "检查分段及文本内容"
                } else {
                    "输入答案"
                }
            )
            .setTextColor(
                R.id.tv_input_answer,
                if (item.t.userSign.isNotBlank() && item.t.localImgList?.isNotEmpty() == true) {
                    mContext.color(R.color.mba_money_color)
                } else {
                    mContext.color(R.color.mba_three_text_color)
                }
            )
            .setGone(R.id.ll_answer, item.t.ocrStatus != 1 && item.t.ocrStatus != 3)
            .setGone(R.id.cl_image, item.t.ocrStatus == 1)
            .setGone(R.id.ocr_error, item.t.ocrStatus == 3)
            .setText(R.id.ocr_desc, item.t.ocrErrorDesc)

        // The title input is skipped when it was hidden above, which happens for question types
        // without a title input.
        etAnalysis.takeIf { it.visibility != View.GONE }?.let { editText ->
            watcherMap[editText]?.let {
                editText.removeTextChangedListener(it)
                watcherMap.remove(editText)
            }
            // The text is set before the new watcher is attached, so binding does not write back
            // into userSign.
            editText.setText(analysisText)
            watcherMap[editText] = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(edit: Editable?) {
                    // With title "A" and content "B" this stores "A\nB", which the split above
                    // reverses on the next bind. When both fields are empty it stores "" rather
                    // than "\n".
                    item.t.userSign = if (edit.toString().isEmpty() && etAnalysisContent.length() == 0) "" else "${edit}\n${etAnalysisContent.text}"
                    if (item.t.userSign.isBlank()) {
                        // A blank answer rebinds the row, refreshing the labels and views that
                        // depend on userSign being blank.
                        notifyItemChanged(helper.bindingAdapterPosition)
                    }
                }

            }.apply {
                editText.addTextChangedListener(this)
            }
        }


        etAnalysisContent.takeIf { it.visibility != View.GONE }?.let { editText ->
            watcherMap[editText]?.let {
                editText.removeTextChangedListener(it)
                watcherMap.remove(editText)
            }
            editText.setText(content)
            // Counter in the form "length/2000", e.g. "12/2000".
            tvAnswerSize.text = "${editText.text.length}/2000"
            watcherMap[editText] = object : TextWatcher {
                override fun afterTextChanged(edit: Editable?) {
                    // This reads item.t.quesType, whereas the bind code reads
                    // item.t.ques?.quesType. With a title input, the title is kept as the first
                    // line.
                    val isShow = showTitleInput(item.t.quesType)
                    if (isShow) {
                        item.t.userSign =
                            if (etAnalysis.length() == 0 && edit.toString().isEmpty()) "" else "${etAnalysis.text}\n${edit}"
                    } else {
                        // Without a title input the content alone becomes userSign.
                        item.t.userSign = "$edit"
                    }
                    if (item.t.userSign.isBlank()) {
                        notifyItemChanged(helper.bindingAdapterPosition)
                    }
                    tvAnswerSize.text = "${edit?.length ?: 0}/2000"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            }.apply {
                editText.addTextChangedListener(this)
            }
        }

        // 动态配置边距
        helper.getView<ConstraintLayout>(R.id.ll_body).let { view ->
            val last = data.getOrNull(helper.bindingAdapterPosition + 1)
            // A row counts as the last in its section when the next entry is a header or when it
            // is the final entry. Both branches set the background, padding and margins explicitly
            // because recycled views keep the last styling applied to them.
            if (last?.isHeader == true || data.lastIndex == helper.bindingAdapterPosition) {
                view.setBackgroundResource(R.drawable.shape_bottom_round_16_color_white)
                view.setPaddingBottom(24.dp)
                val leftMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                val topMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                val rightMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                // The non-null cast throws if the parent did not give this view margin layout
                // params.
                view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(leftMargin, topMargin, rightMargin, 16.dp)
                }
            } else {
                view.setBackgroundColor(Color.WHITE)
                view.setPaddingBottom(0)
                val leftMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                val topMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                val rightMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(leftMargin, topMargin, rightMargin, 0)
                }
            }

        }
        helper.getView<RecyclerView>(R.id.gl_answer_sheet_ques).let { view ->
            if (view.visibility != View.GONE) {
                // The nested list is set up only the first time this view is bound; later binds
                // reuse it and only replace its data.
                if (view.adapter == null) {
                    (view.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                    view.setHasFixedSize(true)
                    view.layoutManager = FlexboxLayoutManager(mContext, FlexDirection.ROW)
                    view.adapter = ScanOptionAdapter().apply {
                        doOnClick {
                            // The position is read when the click happens, so the answer goes to
                            // the item bound to the row at that moment, not to the item captured
                            // at setup.
                            this@ScanAnswerSheetAdapter.getItem(helper.bindingAdapterPosition)?.t?.apply {
                                userSign = it
                            }
                        }
                    }
                }
                (view.adapter as? ScanOptionAdapter)?.run {
                    // Gets the current userSign together with the options, or an empty list when
                    // there are none.
                    setNewData(item.t.userSign, item.t.optionList ?: ArrayList())
                }
            }

        }

        // Taps on these views reach the adapter's child click listener rather than being handled
        // here.
        helper.addOnClickListener(R.id.tv_input_answer, R.id.iv_pick)

    }

    /**
     * True only for ANALYSIS and ARGUMENTATION types; a null type gives false.
     */
    private fun showTitleInput(questionType: Int?): Boolean {
        return questionType != null && (questionType == QuesType.ANALYSIS.id || questionType == QuesType.ARGUMENTATION.id)
    }

}
