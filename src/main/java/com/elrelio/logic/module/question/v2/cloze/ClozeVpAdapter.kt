/*
 * Gives one AnswerOptionLayout page for each string in answerList, so the page count follows the
 * list size. Each page is built in code rather than inflated, and it fills its parent in both
 * directions. Binding sets nothing on the holder, so every page keeps the state its layout was
 * created with.
 */
package com.elrelio.logic.module.question.v2.cloze

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.module.question.v2.AnswerOptionLayout
import com.elrelio.logic.module.question.v2.OnAnswerOptionListener

class ClozeVpAdapter(
    val answerList: List<String>
) : RecyclerView.Adapter<ClozeVpAdapter.PagerViewHolder>() {

    var onOptionListener: OnAnswerOptionListener? = null
    inner class PagerViewHolder(
        val optionLayout: AnswerOptionLayout
    ) : RecyclerView.ViewHolder(optionLayout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val optionLayout = AnswerOptionLayout(parent.context)
        optionLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return PagerViewHolder(optionLayout)
    }

    /**
     * An empty answerList gives zero pages.
     */
    override fun getItemCount(): Int {
        return answerList.size
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
    }

}
