/*
 * Section rows for a sectioned list adapter: header rows carry a title and an optional paper name,
 * and item rows wrap one QuesAnswer.
 */
package com.elrelio.logic.module.question.constracts

import com.chad.library.adapter.base.entity.SectionEntity
import com.elrelio.service_lib.api.bean.QuesAnswer

/**
 * 答题卡列表
 */
class AnswerSheetSection : SectionEntity<QuesAnswer> {
    var paperName: String? = null
        private set

    constructor(isHeader: Boolean, header: String?, paperName: String? = null) : super(isHeader, header) {
        this.paperName = paperName
    }

    constructor(t: QuesAnswer) : super(t)
}
