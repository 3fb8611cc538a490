/*
 * Pairs an image with a router string; neither has a default, so both are required.
 */
package com.elrelio.service_lib.api.bean

data class Welfare(
    val image: String,
    val router: String
)
