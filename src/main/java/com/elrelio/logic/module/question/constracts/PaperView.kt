/*
 * View contract for a question-detail screen. Only provideQuesDetail must be implemented. The
 * callbacks for building options, comments, video, the previous answer record and translation all
 * have empty default bodies, so an implementer overrides only the ones it shows.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.api.bean.TranslateBean

interface PaperView : MVPView {
    //请求试题详情
    fun provideQuesDetail()

    //构建选项
    fun buildOptions(
        optionsData: List<Option>,
        rightSign: String?,
        userCheck: String?,
        excludeSigns: List<String>
    ) {
    }

    fun quesComment(count: Int, quesCommentItemBean: CommentItemBean?) {}

    //请求视频
    fun provideQuesVideo(quesVideo: QuesVideo?) {}

    //请求上次答题记录
    fun toProvidePaperQuesDetail(data: QuesDetail) {}

    fun provideTranslate(isSingleWord: Boolean, translate: TranslateBean) {}
}
