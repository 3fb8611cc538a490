package com.elrelio.logic.module.question_v2.model

import com.elrelio.service_lib.api.bean.Option

/**
 * Holds a question's id, its topic text and its answer options.
 */
data class QuestionEntity(val id: Int, val topicContent: String, val optionList: List<Option>)
