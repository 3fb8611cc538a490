/*
 * Declares two distinct Int keys, 0 and 1, for school-academy adapter entries.
 */
package com.elrelio.service_lib.api.bean

const val ADAPTER_SCHOOL_ACADEMY_INDEX = 0
const val ADAPTER_SCHOOL_ACADEMY_CHILD = 1
