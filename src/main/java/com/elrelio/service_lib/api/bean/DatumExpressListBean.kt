/*
 * Data holder for one shipment entry with all fields nullable; @Parcelize generates the Parcelable
 * code, so instances can be written to a Parcel.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DatumExpressListBean(
    val addressDetail :String?,
    val addressMobile :String?,
    val addressName :String?,
    val beginTime :Long?,
    val datumName :String?,
    val expressCode :String?,
    val expressId :String?,
    val expressName :String?
) :Parcelable
