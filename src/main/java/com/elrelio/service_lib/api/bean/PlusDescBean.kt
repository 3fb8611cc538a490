/*
 * Pairs two string lists, aiPlusList and plusList.
 */
package com.elrelio.service_lib.api.bean

/**
 * Both lists are non-null, though possibly empty.
 */
data class PlusDescBean(
    val aiPlusList: List<String>,
    val plusList: List<String>
)
