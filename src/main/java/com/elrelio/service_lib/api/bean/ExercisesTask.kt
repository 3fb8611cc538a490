/*
 * Immutable holder pairing a named task's exercise list with its must-learn flag and messages.
 */
package com.elrelio.service_lib.api.bean

data class ExercisesTask(
    val debugMsg: String, // 任务调试消息
    val exercisesList: List<Exercises>, // 练习列表
    val isMustLearn: Boolean, // 是否必须学习
    val taskName: String, // 任务名称
    val tipMessage: String // 提示消息
)
