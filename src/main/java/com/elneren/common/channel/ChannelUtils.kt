/*
 * Reads the build channel from ChannelReader, passing "mbamaster" as the second argument. Each
 * check reads Utils.app, so Utils.init must run first.
 */
package com.elneren.common.channel

import android.content.Context
import com.elneren.common.Utils

object ChannelUtils {
    fun channelName(context: Context): String {
        return ChannelReader.getChannel(context, "mbamaster")
    }

    /**
     * Matching is by substring, so channels toutiao_kd and toutiao_wj both make this return true.
     */
    fun isTouTiao(): Boolean {
        return channelName(Utils.app).contains("toutiao")
    }

    fun isDouYin(): Boolean {
        return channelName(Utils.app).contains("douyin")
    }

    fun isHuawei(): Boolean {
        return channelName(Utils.app).contains("huawei")
    }

}
