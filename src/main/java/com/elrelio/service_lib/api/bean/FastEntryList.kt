/*
 * Holds one entry's data; flagNew alone can change after construction, and icon5580 may be null.
 */
package com.elrelio.service_lib.api.bean

data class FastEntryList(
    val id: Int,
    val icon: String,
    val name: String,
    var flagNew: Boolean,
    val relaUrl: String,
    val icon5580: String?
)
