/*
 * Request body whose fields are all nullable and default to null, so any of them can be left out.
 */
package com.elrelio.service_lib.api.bean

/**
 * knowSpecialTree is the only var, so it can be set after construction.
 */
data class RequestQuesSettingBody(
        val subjectId: Int? = null,
        val paperStoreIdList: List<Int>? = null,
        var knowSpecialTree: KnowSpecialTree? = null,
        val knowSpecialFlag: Int? = null,
        val difficultyIdList: List<Int>? = null,
        val examWay: Int? = null,
        val examCnt: Int? = null

)
