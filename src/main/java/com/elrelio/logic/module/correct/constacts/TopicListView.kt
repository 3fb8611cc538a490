/*
 * View contract that receives topic info with an all-unanswered flag, a subscription-dialog URL
 * and a subscription-success signal.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.TopicInfo

interface TopicListView: MVPView {
    fun provideTopicInfo(info: TopicInfo, allNotAnswered :Boolean)
    fun needSubscribeDialog(url:String)
    fun subscribeSuccess()
}
