/*
 * Supplies one QuesChildPaper fragment per child question of quesDetail, each built from the same
 * ques and quesDetail plus its page index. With no detail or no child list, the pager shows zero
 * pages.
 */
package com.elrelio.logic.module.question.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elrelio.logic.module.question.ui.paper.QuesChildPaper
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesDetail

class ChildAnswerPagerAdapter(
    val ques: Ques?,
    val quesDetail: QuesDetail?,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return QuesChildPaper.newInstance(ques, quesDetail, position)
    }

    override fun getCount(): Int {
        quesDetail?.childList?.let {
            return it.size
        }
        return 0
    }

    /**
     * This is held here for callers to set and read; the adapter itself never calls it.
     */
    var optionChangeCallback: OptionChangeCallback? = null


    interface OptionChangeCallback {
        fun onOptionChange(quesIndex: Int, content: String, check: Boolean)
    }
}
