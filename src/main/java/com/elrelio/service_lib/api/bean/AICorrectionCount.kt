package com.elrelio.service_lib.api.bean

/**
 * <p>文件描述：智适应批改剩余次数bean<p>
 */
data class AICorrectionCount(
	val remainCnt:Int,
	val routerUrl:String
)
