/*
 * Holds a section's feature label text and colours, each defaulting to empty.
 */
package com.elrelio.service_lib.api.bean

/**
 * 小节特点
 */
data class SectionFeature(
    val featureDesc: String = "",
    val featureFontColor: String = "",
    val featureBgColor: String = ""
){
    /**
     * True only when all three fields are non-empty, so one blank colour makes it false.
     */
    fun isNotEmpty() = featureDesc.isNotEmpty() && featureFontColor.isNotEmpty() && featureBgColor.isNotEmpty()
}
