/*
 * Bundles the top-of-home content: the top image banner, fast entries, banner list and tile, each
 * of them nullable.
 */
package com.elrelio.logic.module.home.model

import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.FastEntryList
import com.elrelio.service_lib.api.bean.HomeTile
import com.elrelio.service_lib.api.bean.HomeTopBanner

data class HomeTopFixed(
    val topImageAD: HomeTopBanner?,
    val fastEntry: List<FastEntryList>?,
    val banner: List<CourseBanner>?,
    val homeTile: HomeTile?,
)
