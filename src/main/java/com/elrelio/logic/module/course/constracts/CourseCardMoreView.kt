/*
 * Callbacks that push live cards, a subscription page URL and reminder success.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Card

interface CourseCardMoreView : MVPView {
    fun provideLive(cards: List<Card>)
    fun needSubscribeService(url: String)
    fun subscribeSuccess()
}
