/*
 * Distinct integer codes 1 and 2 that tell the two lesson plan kinds apart.
 */
package com.elrelio.logic.module.study.constracts

const val LESSON_PLAN_DAY = 1

//小節課程
const val LESSON_PLAN_SECTION = 2
