package com.elrelio.service_lib.api.bean.aiEdu

/**
 * AI教育关卡详情
 */
data class AiEduGateInfo(
    val award: Award? = Award(),  // 领取的豆子信息
    val chooseTaskList: List<AiEduTask>? = listOf(),  // 选做任务列表
    val dialog: TaskDialog? = TaskDialog(),  // 弹窗信息
    val gateName: String = "",  // 关卡名
    val gateSubname: String = "",  // 关卡副标题
    val isPassGate: Boolean = false,  // 是否通关
    val isUnlock: Boolean = false,  // true已解锁 false未解锁
    val mapName: String = "",  // 地图名
    val mustTaskList: List<AiEduTask>? = listOf(),  // 必做任务列表
    val plateName: String = "",  // 大关卡名称

) {
}
