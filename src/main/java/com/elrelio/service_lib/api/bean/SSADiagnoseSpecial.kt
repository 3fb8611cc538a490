/*
 * Holds one diagnosed knowledge special with its advice, definition, exam link, labels and
 * sections.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every field is non-null, including both lists.
 */
data class SSADiagnoseSpecial(
    val examCnt: Int,
    val knowAdvice: String,
    val knowDefine: String,
    val knowSpecialId: Int,
    val knowSpecialName: String,
    val parentName: String,
    val sectionList: List<Section>,
    val subjectId: Int,
    val diagnoseMsg: String,
    val examUrl: String,
    val examLabelList: List<String>
)
