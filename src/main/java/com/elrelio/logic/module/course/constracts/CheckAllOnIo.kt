/*
 * Runs checkAllStages on the IO dispatcher and suspends the caller until the tree is marked and
 * the view is notified.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CourseDownloadPresenter.checkAllOnIo(data: List<MultiItemEntity>){
    withContext(Dispatchers.IO) {
        checkAllStages(data)
    }
}
