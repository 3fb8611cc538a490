/*
 * Callbacks a question-bank screen receives from its presenter: difficulty and subject lists, the
 * current project, a popup for choosing among projects, a title that shows or hides, and
 * question-setting dialogs, either a general one or a custom one built from knowledge trees.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Difficulty
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.api.bean.QuesSettingBean
import com.elrelio.service_lib.api.bean.Subject

interface GKQuesBankView : MVPView {
    fun refreshDifficulty(data: MutableList<Difficulty>)
    fun provideSubject(data: MutableList<Subject>)
    fun provideCurProjectItem(project: Project)
    fun showQuesSettingDialog(quesSetting: QuesSettingBean)
    fun showQuesCustomSettingDialog(quesSetting: MutableList<KnowSpecialTree>)
    fun showProjectPopup(list: MutableList<Project>)
    fun showProject(show:Boolean,title:String)
    fun saveQuesSetting()

}
