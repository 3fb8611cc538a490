/*
 * One gate's prize; unset fields default to empty, zero or false.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class Award(
    val awardName: String = "",//	awardName string 奖品名称
    val gateId: Int = 0,//	gateId number 关卡id
    val isTake: Boolean = false//	isTake boolean 是否领取
)
