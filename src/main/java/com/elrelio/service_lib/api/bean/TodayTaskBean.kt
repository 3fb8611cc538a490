/*
 * Declares two distinct top-level integer constants, SECTION and TITLE.
 */
package com.elrelio.service_lib.api.bean

const val SECTION = 2
const val TITLE = 1
