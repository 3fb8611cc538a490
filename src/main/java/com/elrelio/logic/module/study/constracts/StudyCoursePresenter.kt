/*
 * Loads course type tabs, puts an extra all tab at index 0, and remembers the last chosen tab
 * index. lastIndex falls back on courseTabData, so it only gives a useful index after courseType
 * has run.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.SPUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.service_lib.api.bean.CourseType
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StudyCoursePresenter(view: StudyCourseView) : BaseRCPresenter<StudyCourseView>(view) {
    private var courseTabData: List<CourseType>? = null

    var checkTypeId = 0

    /**
     * Set from outside; tryLoadType reloads only while this is true, and the finally block clears
     * it after each request.
     */
    var needRefreshType = false
    fun tryLoadType(){
        if(!needRefreshType) return
        courseType()
    }

    fun courseType(){
        request({ ApiClient.retrofit().courseType() }, {
            // Prepend an "all" tab in front of the loaded course types
            val allType = mvpActivity?.getString(R.string.com_all) ?: ""
            val all = CourseType(0, allType)
            val types = it.data.toMutableList().apply { add(0, all) }

            courseTabData = types
            viewNotify { courseType(types) }
        }, error = {viewNotify { netWorkError() }}, finish = {
            needRefreshType = false
        }, loading = true)
    }

    fun saveCurrentIndex(index: Int) {
        launch(Dispatchers.IO) {
            SPUtils.getInstance().put("study_select_course_index".createSpKey(false), index)
        }
    }

    fun lastIndex(): Int {
        val lastIndex = SPUtils.getInstance().getInt("study_select_course_index".createSpKey(false), -1)
        if(lastIndex == -1){
            // Nothing stored yet: fall back to the tab marked as selected, or the first one
            val currentIndex = (courseTabData?.indexOfFirst { it.curSelect } ?: 0).takeIf { it != -1 } ?: 0
            saveCurrentIndex(currentIndex)
            return currentIndex
        } else {
            return lastIndex
        }
    }
}
