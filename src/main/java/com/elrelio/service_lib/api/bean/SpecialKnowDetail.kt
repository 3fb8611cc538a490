package com.elrelio.service_lib.api.bean

/**
 * @des 专项知识点详情
 */
data class SpecialKnowDetail(
        val subject: Int,
        var knowList: MutableList<SpecialKnow>,
        var packageList: MutableList<SpecialPakeage>,
        var selectedKnowList: MutableList<SpecialKnow>,
        var description: String
)
