/*
 * Groups home-page top data; each list or the banner may be null.
 */
package com.elrelio.service_lib.api.bean

data class HomeTopWrap(
    var fastEntryList: List<FastEntryList>?,
    var bannerList: List<CourseBanner>?,
    var tileList: List<CourseBanner>?,
    var topBanner: HomeTopBanner?
)
