/*
 * Pairs a label's id and name with a mutable selected flag.
 */
package com.elrelio.service_lib.api.bean

data class QuesBankLable(
        val id: Int,
        val name: String,
        var selected: Boolean
)
