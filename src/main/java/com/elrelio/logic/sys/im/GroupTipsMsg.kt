/*
 * Models a group tip message as a type code plus content fields for mutes, members, live playback,
 * cart visibility and list changes, and toLiveInfo turns the live fields into a FastLiveInfo.
 */
package com.elrelio.logic.sys.im

data class GroupTipsMsg(
    val type: Int,
    val content: GroupTipsContent
) {
    data class GroupTipsContent(
        val shieldEndTime: Long?, // 禁言结束时间
        val memberAccount: String?,
        val usernum: String?, // 用户实际账号
        val nickname: String?, // 用户自定义昵称
        val liveClientCurLivetype: Int?,//媒体类型
        val liveClientHeadFlag: Boolean?,//是否头部推流
        val livePlayUrlHead: String?,//直播播放地址
        val livePlayUrlScreen: String?,//直播录屏播放地址
        val livePlayUrlTiw: String,
        val showCart: Boolean,//购物车是否需要显示
        val listChanged: Boolean //列表是否变化
    ) {
        /**
         * Null live fields become 0, false or an empty string, while livePlayUrlTiw is non-null
         * and passes through unchanged.
         */
        fun toLiveInfo(): FastLiveInfo {
            return FastLiveInfo(
                liveClientCurLivetype ?: 0,
                liveClientHeadFlag ?: false,
                livePlayUrlHead ?: "",
                livePlayUrlScreen ?: "",
                livePlayUrlTiw,
            )
        }
    }
}
