/*
 * Callbacks the chapter-detail presenter sends: the chapter tree, purchase success and the
 * AI-review refresh area.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SpecialTreeBean

interface DetailsKnowledgeView: MVPView {
    /**
     * 章节列表
     */
    fun specialDetail(data: SpecialTreeBean?)

    /**
     * 支付成功
     */
    fun paySuccess(item: Section)

    /**
     * The presenter passes false to hide the area, or a label, a drawable id and the review text.
     */
    fun changeRefreshView(isVisible:Boolean = true,status:String? = null,icon:Int? = null,analysisAi:String? = null)
}
