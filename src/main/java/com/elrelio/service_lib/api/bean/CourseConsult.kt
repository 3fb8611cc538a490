/*
 * The add-teacher (WeChat QR code) consult texts: title, success text, consult lines, button text,
 * and the QR image and router url the server fills in.
 */
package com.elrelio.service_lib.api.bean

data class CourseConsult(
    var titleDoc: String = "",
    var successDoc: String = "",
    var consultDoc: String = "",
    var btnDoc: String = "",
    var imgUrl: String = "",
    var routerUrl: String = "",
    val key: String? = null
) {
    companion object {
        fun buildConsult(titleDoc: String, successDoc: String, consultDoc: String) =
            CourseConsult(titleDoc, successDoc, consultDoc)
    }
}
