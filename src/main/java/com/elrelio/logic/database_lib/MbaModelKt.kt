/*
 * Item type codes that tell course index entries from course chapter entries.
 */
@file:JvmName("MbaModelKt")

package com.elrelio.logic.database_lib

const val ITEM_TYPE_COURSE_INDEX = 0  // 课程索引
const val ITEM_TYPE_COURSE_CHAPTER = 1    // 课程章节
