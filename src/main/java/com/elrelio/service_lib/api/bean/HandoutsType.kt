/*
 * Pairs a numeric file type with its display name, made parcelable by @Parcelize.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HandoutsType(
    var fileType: Int,
    var fileTypeName: String
) : Parcelable
