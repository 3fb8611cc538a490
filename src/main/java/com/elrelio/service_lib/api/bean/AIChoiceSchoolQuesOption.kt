/*
 * Holds one option of a choice-school question, linked to that question by ID.
 */
package com.elrelio.service_lib.api.bean

data class AIChoiceSchoolQuesOption(
    //选项ID
    val id: Int,
    //选校问题ID
    val choiceSchoolQuesId: Int,

    val optionBusinessType: Int,
    val optionContent: String
)
