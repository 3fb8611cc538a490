/*
 * Receives a content detail's title and body text for display.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.basic.mvp.MVPView

/**
 * 智能择校 AI目标院校-专业介绍
 */
interface SchoolSpecialtyIntroView : MVPView {
    fun provideIntroText(title: String, content: String)
}
