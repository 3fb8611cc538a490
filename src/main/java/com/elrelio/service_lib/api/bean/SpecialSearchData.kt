/*
 * Immutable search result with an id and icon, title, subtitle, keyword and url strings.
 */
package com.elrelio.service_lib.api.bean

data class SpecialSearchData(
    val icon: String,
    val id: Int,
    val keyWords: String,
    val subTitle: String,
    val title: String,
    val url: String
)
