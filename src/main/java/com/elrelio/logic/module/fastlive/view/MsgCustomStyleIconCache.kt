/*
 * Keeps the decoded decoration bitmaps for message styles in process-wide fields, so drawing code
 * can reuse them instead of decoding on every message. Call init with a Context before reading the
 * fields, and release when they are no longer needed. Each field is nullable: it is null before
 * init, after release, or when decoding a resource fails.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.elrelio.logic.R

object MsgCustomStyleIconCache {
    var iconLeftWatermark: Bitmap? = null
    var iconRightWatermark: Bitmap? = null
    var iconGoldfish: Bitmap? = null
    var iconLantern: Bitmap? = null
    var iconLotus: Bitmap? = null
    var iconVIP: Bitmap? = null

    fun init(context: Context) {
        iconLeftWatermark = BitmapFactory.decodeResource(context.resources, R.drawable.icon_msg_left_watermark)
        iconRightWatermark = BitmapFactory.decodeResource(context.resources, R.drawable.icon_msg_right_watermark)
        iconLotus = BitmapFactory.decodeResource(context.resources, R.drawable.icon_msg_lotus)
        iconLantern = BitmapFactory.decodeResource(context.resources, R.drawable.icon_msg_lantern)
        iconVIP = BitmapFactory.decodeResource(context.resources, R.drawable.icon_msg_vip)
        iconGoldfish = BitmapFactory.decodeResource(context.resources, R.drawable.icon_msg_goldfish)
    }

    /**
     * Recycling before nulling frees the native pixel memory at once, so any Bitmap reference
     * still held elsewhere must not be drawn afterwards.
     */
    fun release() {
        iconLeftWatermark?.recycle()
        iconRightWatermark?.recycle()
        iconLotus?.recycle()
        iconLantern?.recycle()
        iconVIP?.recycle()
        iconGoldfish?.recycle()
        iconLeftWatermark = null
        iconRightWatermark = null
        iconLotus = null
        iconLantern = null
        iconVIP = null
        iconGoldfish = null
    }
}
