/*
 * Holds the question videos for one AI message, the selected course id and the id of the playing
 * file. Cover, duration, purchase and free lookups all go through fetchCurVideo. selectedId
 * defaults to the first video's knowSpecialId, so construction needs a non-empty list.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.QuesVideo

/**
 * @param video 视频数据
 * @param fileId  视频id
 * @param selectedId 课程id
 */
data class AIVideoContent(val video: List<QuesVideo> , var fileId : String? = null, var selectedId: Int =
    video.first().knowSpecialId ?: 0): AIContent {

    /**
     * The signature hashes msgId, fileId, selectedId and every video's fileId_knowSpecialName, so
     * changing the playing file or the selection changes the value.
     */
    fun getSignature(msgId :Int) = "${msgId}_${fileId}_${selectedId}_${video.map { it.fileId + "_" + it.knowSpecialName } }".hashCode()

    fun reset(){
        // While fileId is null, isCurrentVideo stays false.
        fileId = null
    }

    fun getCover() : String = fetchCurVideo()?.coverUrl ?: ""


    fun getTimeLong() : String = fetchCurVideo()?.timeLongName ?: ""

    /** 是否正在播放 */
    fun isCurrentVideo() : Boolean {
        if (fileId == null) {
            return false
        }
        // This is true only when the selected course's video carries the playing fileId.
        return fetchCurVideo()?.fileId == fileId
    }


    /** 是否已购买 */
    fun isBuyCourse() : Boolean = fetchCurVideo()?.isBuy ?: false

    /** 是否免费 */
    fun isFreeCourse() : Boolean = fetchCurVideo()?.freeCourse ?: false


    /** 设置已购买的视频 */
    fun setBuy(skuInt : Int){
        //查全部课程
        video.forEach {
            // Every video with this skuId is marked bought, not just the selected one.
            if (skuInt == it.skuId) {
                it.isBuy = true
            }
        }
    }


    fun fetchCurVideo() : QuesVideo? {
        // The first match wins. When nothing matches it returns null, and the getters fall back to
        // an empty string or false.
        return video.find{it.knowSpecialId == selectedId }
    }
}
