/*
 * Pairs an optional banner list with an optional tile list; either may be null.
 */
package com.elrelio.service_lib.api.bean

data class QuesTopBean(
    val bannerList: List<QuesBankBanner>?,
    val tileList: List<CourseBanner>?
) {
}
