/*
 * Reports whether two nullable lists differ by reference, size or element equality.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.utils

fun listIsDiff(list1: List<Any?>?, list2: List<Any?>?): Boolean {
    if (list1 === list2) {
        return false
    }
    // Two null lists already returned false above. A single null list counts as different.
    if (list1 == null || list2 == null || list1.size != list2.size) {
        return true
    }

    for (i in list1.indices) {
        if (list1[i] != list2[i]) {
            return true
        }
    }
    return false
}
