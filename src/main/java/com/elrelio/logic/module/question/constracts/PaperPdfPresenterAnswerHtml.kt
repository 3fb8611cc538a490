/*
 * Builds the answer section of the printable paper as one HTML string on the IO dispatcher. Each
 * title becomes a numbered heading followed by its questions in order. What each question prints
 * depends on quesType. Multiple-choice and child-question answers are handed to
 * answerMultipleChoice and answerChildMultipleChoice together with separate builders.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.CommonUtils
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.service_lib.api.bean.PaperPrint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PaperPdfPresenter.answerHtml(paperDetail: PaperPrint): String = withContext(Dispatchers.IO) {
    StringBuilder().run {
        append("<div id=\"answer_content\">")
        // The page break makes the answer section start on a new printed page.
        append("<div STYLE=\"page-break-after: always;\"></div>")
        append("<h1 class=\"paper-title\">参考答案</h1>")

        paperDetail.titleList.forEachIndexed { titleIndex, titleItem ->
            var titleNum = titleIndex + 1

            append("<div class=\"ques-desc\">")
            append("<h2>")
            append("${CommonUtils.Arab2Chinese(titleNum)}、")

            // Title names go through parseHtml, so image markup and newlines in them become HTML.
            val quesDescHtml = parseHtml(titleItem.name)
            append(quesDescHtml)
                .append("</h2>")
                .append("</div>")

            val answerSliderBuild = StringBuilder()
            val answerBuild = StringBuilder()

            titleItem.quesList.forEachIndexed { quesIndex, quesContainerItem ->
                val quesItem = quesContainerItem.ques
                // Numbering restarts at 1 under every title, so quesIndex 0 prints as "1.  ".
                val quesNum = quesIndex + 1

                // An entry whose ques is null adds nothing, not even a number, but still uses up
                // an index.
                quesItem?.run {
                    when (quesContainerItem.quesType) {
                        // 这些题型只打印题号
                        2, 3, 4, QuesType.LOGIC_REASON.id -> {
                            append("<span>$quesNum.  </span>")
                        }
                        // 多项选择题, 不打印SIGN, 而是后续的答案
                        1 -> {
                            answerMultipleChoice(quesIndex, this, titleItem, answerSliderBuild, answerBuild)
                        }
                        // 其他题型打印 SIGN 字段, 为空时打印默认提示
                        else -> {
                            append("<span>$quesNum.  ")
                            // A blank sign falls back to the ques_print_sign_slightly string.
                            append(sign.ifBlank { getString(R.string.ques_print_sign_slightly) })
                            append("</span>")
                            append("</br>")
                        }
                    }

                    val subChildBuild = StringBuilder()
                    val subChildSliderBuild = StringBuilder()
                    this.childList.forEachIndexed { index, _ ->
                        answerChildMultipleChoice(index, this.childList, subChildSliderBuild, subChildBuild)
                    }

                    // child的答案也需要打印
                    append(subChildBuild)
                }
            }

            // answerBuild is appended once per title, after all of that title's questions.
            append(answerBuild)
        }

        append("</div>")
        return@run toString()
    }
}
