/*
 * Answers whether the current course is free and whether the user has bought it.
 */
package com.elrelio.logic.module.course.new_course

interface PurchaseInfoProvider {
    fun isFreeCourse(): Boolean
    fun isBuy(): Boolean
}
