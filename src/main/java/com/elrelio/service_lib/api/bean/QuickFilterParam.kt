/*
 * Bundles both lists a quick filter needs, and neither list may be null.
 */
package com.elrelio.service_lib.api.bean

data class QuickFilterParam(
    val paramList: List<FilterCodeParam>, // 筛选条件信息
    val typeList: List<FilterTypeParam> // 筛选分类列表
)
