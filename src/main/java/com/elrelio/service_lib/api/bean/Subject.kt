/*
 * One exam subject of the question bank: its id (subject) and name.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Subject(
    val subject: Int,
    val subjectName: String
) : Parcelable
