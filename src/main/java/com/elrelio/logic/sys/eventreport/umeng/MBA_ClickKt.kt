/*
 * Sends the advertisement_click payload through a TimeEventTrack, which adds the elapsed time
 * since its start or last reset.
 */
@file:JvmName("MBA_ClickKt")

package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.sys.eventreport.EventTrack

fun EventTrack.TimeEventTrack.reportAdClick(
    adType: String,
    pagePosition: String,
    moduleName: String,
    adName: String,
    adId: String
) {
    report(
        "advertisement_click",
        "ad_type" to adType,
        "page_position" to pagePosition,
        "module_name" to moduleName,
        "ad_name" to adName,
        "ad_id" to adId
    )
}

/**
 * The form that passes the track as the first argument.
 */
@JvmName("reportAdClickOf")
fun reportAdClick(
    track: EventTrack.TimeEventTrack,
    adType: String,
    pagePosition: String,
    moduleName: String,
    adName: String,
    adId: String
) = track.reportAdClick(adType, pagePosition, moduleName, adName, adId)
