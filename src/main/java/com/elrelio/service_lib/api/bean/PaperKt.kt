/*
 * Integer ids for section (1) and child (2) rows, plus section level 0.
 */
@file:JvmName("PaperKt")

package com.elrelio.service_lib.api.bean

const val PAPER_TYPE_SECTION = 1
const val PAPER_TYPE_CHILD =2
const val PAPER_SECTION_LEVEL = 0
