/*
 * Paging state of a handout: whether it can page up or down, plus the current and total index.
 */
package com.elrelio.logic.module.course.new_course

data class HandoutPage(
    val canPageUp: Boolean = false,
    val canPageDown: Boolean = false,
    val curIndex: Int = 0,
    val totalIndex: Int = 0,
)
