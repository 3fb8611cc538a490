/*
 * Turns an API choice-school question into a FilterCardConfig. Its options become TagItems, and an
 * optional aim score becomes a FilterCardTargetScore.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.AIAnswerChoiceSchool
import com.elrelio.service_lib.api.bean.AIChoiceSchoolQuesOption
import com.elrelio.service_lib.api.bean.AiAimScore

/**
 * Each option keeps its id, content and business type, with false as the fourth argument.
 */
fun List<AIChoiceSchoolQuesOption>.convertTagItem() : List<TagItem>{
    return map { TagItem(it.id, it.optionContent, it.optionBusinessType, false) }
}

/**
 * With no aim score, targetScore is null, and each missing score field becomes 0. multiple is true
 * only when maxSelectNum exceeds 1, and maxSelectNum is passed straight through as the cap; for
 * example, 3 gives multiple choice capped at 3. defaultCollapse, isEditFilter and selectedIds keep
 * their defaults.
 */
fun AIAnswerChoiceSchool.buildConfig(userAimSCoreVo: AiAimScore? = null) : FilterCardConfig{
    return FilterCardConfig(
        businessId = quesBusinessType,
        title = content,
        layoutType = showStyle,
        tagList = choiceSchoolQuesOptionList.convertTagItem(),
        targetScore = userAimSCoreVo?.let { FilterCardTargetScore(
            englishScore = it.suggestEnglishScore ?: 0,
            synthesisScore = it.suggestSynthesisScore ?: 0,
            suggestScore = it.suggestScore ?: 0,
            minEnglishScore = it.minEnglishScore ?: 0,
            minSynthesisScore = it.minSynthesisScore ?: 0,
            minSuggestScore = it.minScore ?: 0
                                                                                               ) },
        multiple = maxSelectNum > 1,
        maxSelectCount = maxSelectNum,
        showConfirmBtn = buttonConfirmFlag,
        showTipIcon = showContentDetailFlag,
    )
}
