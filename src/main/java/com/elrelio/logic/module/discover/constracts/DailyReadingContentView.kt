/*
 * Declares the single callback its view gets when study is completed.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView

interface DailyReadingContentView : MVPView {
    fun studyCompleted()
}
