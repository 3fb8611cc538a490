/*
 * Holds a coin balance summary and one page of coin records; every field is nullable, so a missing
 * value reads as null.
 */
package com.elrelio.service_lib.api.bean

data class CoinDetails(
    val coinNum: Int?,
    val dsbNum: Int?,
    val list: CoinList?,
    val rule: String?,
    val userid: Int?,
    val intro: String?,
    val coinNumExpire30Day: Int?,
    val dsbNumExpire30Day: Int?,
)
