/*
 * Exchange outcome with title, URL, error message and an integer resultStatus.
 */
package com.elrelio.service_lib.api.bean

data class ExchangeResult(
    val exchangeTitle: String,
    val relaUrl: String,
    val errorMsg: String,
    val resultStatus: Int
)
