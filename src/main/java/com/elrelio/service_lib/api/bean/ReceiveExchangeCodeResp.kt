/*
 * Result of receiving an exchange code: an error flag and message, plus the code and its name.
 */
package com.elrelio.service_lib.api.bean

data class ReceiveExchangeCodeResp(
    val errorFlag: Int,
    val errorMessage: String,
    val exchangeCode: String,
    val exchangeName: String
)
