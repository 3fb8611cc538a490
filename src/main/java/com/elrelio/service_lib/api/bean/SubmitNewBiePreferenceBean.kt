/*
 * Wraps a list of strings in one immutable data class value.
 */
package com.elrelio.service_lib.api.bean

data class SubmitNewBiePreferenceBean(
    val list: List<String>
)
