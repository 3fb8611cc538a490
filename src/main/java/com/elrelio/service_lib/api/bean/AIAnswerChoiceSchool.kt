/*
 * Immutable holder for one choice-school answer: display text and flags, input settings, a
 * selection limit and the options that can be chosen.
 */
package com.elrelio.service_lib.api.bean

data class AIAnswerChoiceSchool(
    val buttonConfirmFlag: Boolean,
    val content: String,
    val contentDetail: String,
    val inputEnableFlag: Boolean,
    val inputType: Int,
    val inputText: String,
    val showContentDetailFlag: Boolean,
    val showStyle: Int,
    val quesBusinessType: Int,
    //Maximum number of options that can be selected
    val maxSelectNum: Int,
    val modelContent: String,
    val majorFlag: Int,
    val choiceSchoolQuesOptionList: List<AIChoiceSchoolQuesOption>
)
