/*
 * Level and item-type values that the list entry classes return.
 */
package com.elrelio.service_lib.api.bean

const val KNOWLEDGE_LEVEL_0 = 0
const val KNOWLEDGE_TYPE_FIRST = 1
const val KNOWLEDGE_TYPE_SECOND = 2
const val KNOWLEDGE_TYPE_THIRD = 3
