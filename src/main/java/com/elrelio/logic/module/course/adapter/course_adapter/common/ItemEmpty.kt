package com.elrelio.logic.module.course.adapter.course_adapter.common

/**
 * 空数据占位
 */
class ItemEmpty {

}
