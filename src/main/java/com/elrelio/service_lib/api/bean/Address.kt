/*
 * One delivery address of the user: contact, region ids and names, street detail and the display
 * strings the server fills (mobileName, addressDetailName). selected is kept by the list screens.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Address(
    var id: Int = 0,
    var name: String = "",
    var mobile: String = "",
    var mobileName: String = "",
    var provinceId: Int = 0,
    var provinceName: String = "",
    var cityId: Int = 0,
    var cityName: String = "",
    var areaId: Int = 0,
    var areaName: String = "",
    var addressDetail: String = "",
    var addressDetailName: String = "",
    var defaultAddress: Boolean = false,
    var selected: Boolean = false
) : Parcelable
