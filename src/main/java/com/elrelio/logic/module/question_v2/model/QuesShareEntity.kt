/*
 * Holds the data needed to share a question paper: its id, link, paper name, whether sharing is
 * allowed, and an optional long image bitmap.
 */
package com.elrelio.logic.module.question_v2.model

import android.graphics.Bitmap

data class QuesShareEntity(
        val quesId: Int,                //接口返回的Id
        val shareUrl: String,           //分享链接
        val paperName: String,          //分享试卷名
        val isSupportShare: Boolean,     //是否支持分享
        var longImage: Bitmap? = null
) {

}
