/*
 * One exchange entry: code, date, title and related URL, all non-null strings.
 */
package com.elrelio.service_lib.api.bean

data class ExchangeRecordX(
    val exchangeCode: String,
    val exchangeDate: String,
    val exchangeTitle: String,
    val relaUrl: String,
)
