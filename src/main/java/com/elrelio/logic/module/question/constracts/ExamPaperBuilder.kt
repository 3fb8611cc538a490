/*
 * Picks the fragment that renders a question from its style code. Style 1 gives a choice paper, 2
 * a close paper, 3 a read paper and 4 a subjective paper; any other style returns null. childIndex
 * is passed only to styles 2 and 3.
 */
package com.elrelio.logic.module.question.constracts

import androidx.fragment.app.Fragment
import com.elrelio.logic.module.question.ui.paper.ChoiceQuesPaper
import com.elrelio.logic.module.question.ui.paper.CloseQuesPaper
import com.elrelio.logic.module.question.ui.paper.ReadQuesPaper
import com.elrelio.logic.module.question.ui.paper.SubjectiveQuesPaper
import com.elrelio.service_lib.api.bean.Ques

class ExamPaperBuilder {
    fun buildPaper(ques: Ques, index: Int, childIndex: Int = 0, paperId: Int): Fragment? {
        return when (ques.style) {
            1 -> ChoiceQuesPaper.newInstance(index, paperId)
            2 -> CloseQuesPaper.newInstance(index, childIndex, paperId)
            3 -> ReadQuesPaper.newInstance(index, childIndex, paperId)
            4 -> SubjectiveQuesPaper.newInstance(index, paperId)
            else -> null
        }
    }
}
