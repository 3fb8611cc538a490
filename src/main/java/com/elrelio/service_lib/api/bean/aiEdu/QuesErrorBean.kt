/*
 * Wraps a nullable list of QuesErrorListBean entries alongside nullable current, size and total
 * counts.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class QuesErrorBean(
    val current: Int?,
    val list: List<QuesErrorListBean>?,
    val size: Int?,
    val total: Int?
)
