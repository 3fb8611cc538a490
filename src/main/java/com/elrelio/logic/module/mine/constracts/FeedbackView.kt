/*
 * Callbacks the feedback screen implements to receive its presenter's results.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface FeedbackView : MVPView{
    fun provideUserId(id : Int)
    fun submitSuc()
    fun submitError()
}
