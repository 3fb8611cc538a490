/*
 * Describes a trial-viewable course card with image, titles, play count, route and sale price.
 */
package com.elrelio.service_lib.api.bean

data class TrySeeCourse(
    val imgV51410: String,
    val title: String,
    val subtitle: String,
    //  播放人数
    val buyCnt: String,

    val routeUrl: String,
    val trySee: Boolean,
    val buyCntName: String,
    val salePrice: Int
)
