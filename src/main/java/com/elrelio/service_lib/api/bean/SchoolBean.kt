/*
 * Groups a region's nullable school list; only universityList is reassignable.
 */
package com.elrelio.service_lib.api.bean

data class SchoolBean(
    val abbrName: String?,
    val beginTime: Long?,
    val regionCode: String?,
    val regionName: String?,
    var universityList: List<SchoolInfoBean>?
)
