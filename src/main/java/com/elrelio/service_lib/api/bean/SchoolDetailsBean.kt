/*
 * Carries one school's detail data: nullable header fields plus per-academy tuition rows.
 */
package com.elrelio.service_lib.api.bean

data class SchoolDetailsBean(
    val uniLogo: String?,//学校封面
    val uniName: String?,//学校名称
    val labelList: List<String>?,//学校标签
    val tuitionShow: String?,//学费
    val isUpdate: Boolean, //是否2023年学费更新
    val hot: Boolean, //是否热门
    var abbrName: String?,//学校简称
    var regionName: String?,//学校所在地区
    val schoolInfo2023List: List<AcademyInfoBean>, //2023年学费更新数据
    val majorTypeFilterList: List<String>, //专业类型筛选列表
)
