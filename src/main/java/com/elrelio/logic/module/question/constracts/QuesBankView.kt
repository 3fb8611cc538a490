/*
 * Callbacks a presenter uses to drive a question-bank screen: it pushes difficulty and subject
 * lists and looping question data, and opens settings dialogs.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Difficulty
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesLooperBean
import com.elrelio.service_lib.api.bean.QuesSettingBean
import com.elrelio.service_lib.api.bean.Subject

interface QuesBankView : MVPView {
    fun withoutPageIndex(index: Int)
    fun refreshDifficulty(data: List<Difficulty>)
    fun provideSubject(data: List<Subject>)
    fun quesLoopShow(data: QuesLooperBean)
    fun showQuesSettingDialog(quesSetting: QuesSettingBean)
    /**
     * Unlike showQuesSettingDialog, this takes a list of knowledge trees rather than one settings
     * bean.
     */
    fun showQuesCustomSettingDialog(quesSetting: List<KnowSpecialTree>)
    fun saveQuesSetting()
}
