/*
 * Each constant pairs a uniqkey prefix with a clueFrom label, and buildCrmClueBean turns it into a
 * CrmClueBean for a crm report.
 */
package com.elrelio.logic.sys

import com.elrelio.service_lib.api.bean.CrmClueBean

/**
对crm的埋点上报携带的参数
 */
enum class CrmClue(val uniqkey: String, val clueFrom: String) {
    PACKAGE_COURSE_PRE_SALE("detail_", "打包课详情页"),
    COURSE_PRE_SALE("detail_", "单科详情页"),
    COURSE_AFTER_SALE("comtens_", "目录页"),
    COURSE_AFTER_SALE_POPUP("popup_", "报名成功弹窗"),
    PLAN_DETAILS("detail_", "详情页"),
    PLAN_AFTER_SALE_POPUP("popup_", "加入成功弹窗"),
    ACADEMY_CONSULT("schoolaim_", "志愿目标"),
    LOGISTICS_SERVICE("customer_service_", "物流客服"),
    WRITING_CORRECT("writing_marking_", "写作批改"),
    TRY_SEE_FEED_BACK("quest _feedback_","问卷反馈咨询"),
    MALL_PRE_SALE("detail_", "货架详情页"),
    MINE_GLOBAL_CONSULT("mine_", "我的咨询"),
    DEFAULT("", "");

    /**
     * The key is the prefix plus the related id, so PACKAGE_COURSE_PRE_SALE with typeRelateId 42
     * gives "detail_42". Several constants share "detail_", so they give the same key for the same
     * id.
     */
    fun buildCrmClueBean(crmKey: String?, type: Int, typeRelateId: Int) =
        CrmClueBean(clueFrom, crmKey.orEmpty() ,type, typeRelateId, uniqkey + typeRelateId)

    /**
     * Keeps only clueFrom and crmKey; type and typeRelateId are 0 and the key is empty.
     */
    fun buildCrmClueBean(crmKey: String?) =
        CrmClueBean(clueFrom, crmKey.orEmpty(), 0, 0, "")
}
