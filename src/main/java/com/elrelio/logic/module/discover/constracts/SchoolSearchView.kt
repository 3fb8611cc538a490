/*
 * Callbacks a school search screen implements to receive result items, a collected school id, a
 * reminder dialog link and search history.
 */
package com.elrelio.logic.module.discover.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface SchoolSearchView : MVPView {
    fun provideSchool(list: List<MultiItemEntity>, isForSelectSchool: Boolean)
    fun collectSuccess(schoolId: Int?)
    fun showReminderDialog(url: String?)
    fun searchHistory(history: List<String>)
}
