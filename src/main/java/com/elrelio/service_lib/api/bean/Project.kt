/*
 * Describes a project that can travel between Android components as a Parcelable.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Project(
    val contentHome: String,
    val contentIntro: String,
    val contentOpen: String,
    val id: Int,
    val img: String,
    val majorFlag: Int,
    val putaway: Int,
    val titleSimple: String,
    val title: String,
    var isSelect: Boolean = false
) : Parcelable
