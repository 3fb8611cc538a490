/*
 * Process-wide singleton holding one mutable flag for whether a player exists.
 */
package com.elrelio.service_lib.api.bean

object CatalogueTemp {

    var isInPlayer = false//是否存在播放器
}
