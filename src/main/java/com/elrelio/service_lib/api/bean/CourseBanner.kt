/*
 * Holds one banner record as immutable fields, with no logic of its own.
 */
package com.elrelio.service_lib.api.bean

/**
 * Being a data class, equality, hashCode, toString and copy cover all eleven properties.
 */
data class CourseBanner(
    val id: Int,
    val appImg: String,
    val webImg: String,
    val name: String,
    val relaId: Int,
    val relaType: Int,
    val relaUrl: String,
    val showTime: String,
    val sortFlag: Int,
    val tipMessage: String,
    val appImg5490: String
)
