/*
 * Mutable exchange request pairing a code with addressId, which defaults to zero.
 */
package com.elrelio.service_lib.api.bean

data class ExchangeResp(
    var exchangeCode: String,
    var addressId: Int = 0
)
