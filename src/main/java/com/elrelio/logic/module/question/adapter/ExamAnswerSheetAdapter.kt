/*
 * Drives a grid answer sheet for a mock exam. setData flattens a paper into one list of section
 * titles, each followed by its answers. The grid gives each title a full row and each answer one
 * cell, drawn as a numbered circle whose color shows its state. isResolve and isOnlyWrong are read
 * both when filtering in setData and when binding, so they must be set before setData is called.
 * Tapping a cell reports the answer's quesId, paperIndex, childIndex and parentQuesId through
 * onAnswerClick.
 */
package com.elrelio.logic.module.question.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.QuesAnswer
import com.elrelio.service_lib.api.bean.Title

/**
 * 模拟考答題卡適配器
 */
class ExamAnswerSheetAdapter(private val onAnswerClick: ((quesId: Int?, paperIndex: Int?, childIndex: Int?, parentQuesId: Int?) -> Unit)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Mixed list of Title and QuesAnswer objects in display order; any other type makes
     * getItemViewType throw.
     */
    private val data = arrayListOf<Any>()
    /**
     * Captured from the GridLayoutManager on attach so that titles can fill a whole row.
     */
    private var spanCount: Int = 0
    var isOnlyWrong = false
    var isResolve = false
    /**
     * Added to an answer's totalIndex for its cell's number: the newer answering screen numbers
     * answers from 0, the legacy one (QuesExamPresenter) from 1 and sets this to 0.
     */
    var indexOffset = 1


    fun setData(paperDetail: PaperDetail?) {
        data.clear()
        paperDetail?.titleList?.forEach {
            data.add(it)
            it.quesList.forEach { ques ->
                ques.answerList.forEach { answer ->
                    answer.quesType = ques.quesType
                    // Answers are dropped only in resolve mode with the wrong-only filter on: an
                    // answer is kept when the user picked something that differs from sign. Titles
                    // are still added even if every answer under them is filtered out.
                    if (isResolve && isOnlyWrong) {
                        if (answer.userSign.isNotEmpty() && answer.userSign != answer.sign) {
                            data.add(answer)
                        }
                    } else {
                        data.add(answer)
                    }
                }
            }
        }
        // The whole list is rebuilt, so every row rebinds.
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Throws if the RecyclerView has no GridLayoutManager when the adapter is attached, so the
        // layout manager must be set first.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        spanCount = layoutManager.spanCount
        layoutManager.spanSizeLookup = object :
            GridLayoutManager.SpanSizeLookup() {
            // With spanCount 5, a title takes all 5 cells and so starts its own row, while answers
            // fill 5 per row.
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    LAYOUT_ANSWER -> {
                        1
                    }

                    LAYOUT_TITLE -> {
                        spanCount
                    }

                    else -> {
                        throw IllegalStateException("not find getItemViewType $position")
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is Title -> {
                LAYOUT_TITLE
            }

            is QuesAnswer -> {
                LAYOUT_ANSWER
            }

            else -> {
                throw IllegalStateException("not find getItemViewType $position")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LAYOUT_ANSWER -> QuesHolder(parent)
            LAYOUT_TITLE -> TitleHolder(parent)
            else -> throw IllegalStateException("not find getItemViewType $viewType")
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        when (holder.itemViewType) {
            LAYOUT_ANSWER -> (holder as QuesHolder).bind(item as QuesAnswer)
            LAYOUT_TITLE -> (holder as TitleHolder).bind(item as Title)
        }
    }

    inner class QuesHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_answer_sheet_answer,
                parent,
                false
            )
        ) {
        private val ly_answer: RelativeLayout = itemView.findViewById(R.id.ly_answer)
        private val tv_answer: TextView = itemView.findViewById(R.id.tv_answer)
        private val iv_doubt: ImageView = itemView.findViewById(R.id.iv_doubt)
        /**
         * Every branch sets both the background and the text color, and the doubt icon is shown or
         * hidden either way, so a recycled holder keeps no style from its previous item.
         */
        fun bind(item: QuesAnswer) {
            tv_answer.typeface = getFontType(itemView.context, "D-DIN-PRO-800-ExtraBold.otf")
            tv_answer.text = (item.totalIndex + indexOffset).toString()
            // The listener is replaced on each bind, so it always reports the item currently
            // bound.
            ly_answer.click {
                onAnswerClick?.invoke(item.quesId, item.paperIndex, item.childIndex, item.parentQuesId)
            }
            if (item.doubt) {
                iv_doubt.visible()
            } else {
                iv_doubt.gone()
            }
            if (isResolve) {
                // Unanswered means no chosen sign and no subjective score; such an answer is gray
                // in either mode and returns before any correctness check.
                if (item.userSign.isEmpty() && item.subjectiveScore.isNullOrEmpty()) {
                    tv_answer.setBackgroundResource(R.drawable.shape_circle_gray)
                    tv_answer.setTextColor(tv_answer.context.color(R.color.colorLabelGrayLight))
                    return
                }
                // Subjective types get one fixed background regardless of the sign comparison;
                // objective types are green when userSign equals sign and red otherwise.
                if (item.quesType.isSubjectivityQuesType()) {
                    tv_answer.setBackgroundResource(R.drawable.ic_item_objective_answer)
                } else {
                    if (item.userSign == item.sign) {
                        tv_answer.setBackgroundResource(R.drawable.shape_circle_green)
                    } else {
                        tv_answer.setBackgroundResource(R.drawable.shape_circle_red)
                    }
                }
                tv_answer.setTextColor(tv_answer.context.color(R.color.colorWhite))
                return
            }
            if (item.userSign.isEmpty() && item.subjectiveScore.isNullOrEmpty()) {
                tv_answer.setBackgroundResource(R.drawable.shape_circle_gray)
                tv_answer.setTextColor(tv_answer.context.color(R.color.colorLabelGrayLight))
                return
            }
            // Outside resolve mode, an answer whose chosen sign is in excludeSigns is shown gray
            // like an unanswered one; any other answered item is blue.
            if (!item.excludeSigns.isNullOrEmpty() && item.excludeSigns!!.contains(item.userSign)) {
                tv_answer.setBackgroundResource(R.drawable.shape_circle_gray)
                tv_answer.setTextColor(tv_answer.context.color(R.color.colorLabelGrayLight))
                return
            }
            tv_answer.setBackgroundResource(R.drawable.shape_circle_blue)
            tv_answer.setTextColor(tv_answer.context.color(R.color.colorWhite))
        }
    }

    inner class TitleHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_answer_sheet_title,
                parent,
                false
            )
        ) {
        private val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        fun bind(item: Title) {
            tv_title.text = item.name
        }
    }

    companion object {
        /**
         * Layout resource ids double as the view type constants, so the two types cannot collide.
         */
        private val LAYOUT_ANSWER = R.layout.item_answer_sheet_answer
        private val LAYOUT_TITLE = R.layout.item_answer_sheet_title
    }

}
