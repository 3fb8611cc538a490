/*
 * Pairs a specialty introduction's detail text with its title.
 */
package com.elrelio.service_lib.api.bean

data class SchoolSpecialtyIntro(
    val contentDetail: String,
    val contentDetailTitle: String
)
