/*
 * Pairs search keywords with a subject id for one search.
 */
package com.elrelio.service_lib.api.bean

data class SearchPhotoSo(
    val keywords: String,
    val subjectId: Int,
)
