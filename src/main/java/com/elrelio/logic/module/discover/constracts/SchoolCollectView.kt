/*
 * View contract for collecting schools, covering a reminder dialog or tip for a URL, the collect
 * result, detail items and majors.
 */
package com.elrelio.logic.module.discover.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface SchoolCollectView : MVPView{
    fun showReminderDialog(url:String)
    fun showReminderTip(url:String?)
    fun collectSuccess(schoolId:Int?)

    fun provideSchool(schoolDetailList: List<MultiItemEntity>)

    fun provideMajors(mojors: List<String>)
}
