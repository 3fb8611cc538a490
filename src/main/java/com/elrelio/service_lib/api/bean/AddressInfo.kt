/*
 * The address part of an order detail, as the order screen shows it.
 */
package com.elrelio.service_lib.api.bean

data class AddressInfo(
    val addressId: Int,
    val addressDetails: String,
    val addressMobile: String,
    val addressName: String
)
