/*
 * Callbacks for the interact list: loading, success and empty states, then data that replaces,
 * appends to or removes entries by count.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.course.model.InteractSrtEntity

interface CourseInteractView : MVPView {

    fun prepareLoading()

    fun prepareSuccess()

    fun prepareEmpty()

    fun provideNewData(data: List<InteractSrtEntity>)

    fun provideAppendData(data: List<InteractSrtEntity>)

    fun provideRemoveData(count: Int)

}
