/*
 * Class-level annotation readable at runtime that carries a fault type, one of the two constants
 * declared here.
 */
package com.elrelio.logic.module.question_v2.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

//闯关处理异常
const val TYPE_EVENT_FAULT_EXIT = 1
//吐司提醒
const val TYPE_EVENT_FAULT_TOAST = 2

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class QBIntentEventFault(@FaultType val type:Int)
