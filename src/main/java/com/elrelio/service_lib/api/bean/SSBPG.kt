/*
 * Mutable value record holding content text, display colors, subject, user id and finish flag.
 */
package com.elrelio.service_lib.api.bean

data class SSBPG(
    var backColor: String,
    var createTime: String,
    var createTimeName: String,
    var finishFlag: Int,
    var fontColor: String,
    var id: Int,
    var pgContent: String,
    var remark: String,
    var subjectId: Int,
    var subjectName: String?,
    var userid: Int
)
