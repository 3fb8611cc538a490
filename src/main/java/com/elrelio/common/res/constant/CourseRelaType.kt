/*
 * Kinds of product a course card points to (Card relaType). Only the learning group is told
 * apart by name; the card text for relaType 20 always counts buyers, as for a group one joins.
 */
package com.elrelio.common.res.constant

enum class CourseRelaType(val type: Int) {
    // 学习群
    LEARNING_GROUP(20),
}
