/*
 * Gathers several nullable assignment and item lists plus sign-in info into one immutable value;
 * only noviceAllFinish must always be supplied.
 */
package com.elrelio.service_lib.api.bean

data class CheckTaskBean(
    val dailyAssignmentList: List<AssignmentBean>?,
    val noviceAssignmentList: List<AssignmentBean>?,
    val limitAssignmentList: List<AssignmentBean>?,
    val dsbExchangeSpuList: List<DSBMall>?,
    val spuList: List<CheckInSpuList>?,
    val userSigninInfoVo: UserSignInfo?,
    val mallRoute: String?,
    val dsbNotice: String?,
    val noviceAllFinish: Boolean
)
