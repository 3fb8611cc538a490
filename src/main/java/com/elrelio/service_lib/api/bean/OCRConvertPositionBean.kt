/*
 * Holds triply nested integer position lists and an optional Base64 image string.
 */
package com.elrelio.service_lib.api.bean

data class OCRConvertPositionBean(
    val positionList: List<List<List<Int>>>,
    val imageBase64: String?
)
