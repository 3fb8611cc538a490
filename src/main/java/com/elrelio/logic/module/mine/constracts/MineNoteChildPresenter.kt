/*
 * Loads the user's note courses and the course types used to filter them. loadNoteCourse sends
 * zero or empty values for every key except courseType and dxFlag, shows a loading indicator and
 * ignores failures. loadCourseType only fills courseTypeList and never notifies the view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseType
import com.elrelio.service_lib.client.ApiClient

class MineNoteChildPresenter(view: MineNoteChildView) : BaseRCPresenter<MineNoteChildView>(view) {

    /**
     * Id 0 with the "all" name matches the entry loadCourseType puts at the head of the list.
     */
    var courseTypeId = 0
    var courseTypeName = getString(R.string.com_all)

    var dxFlag: Boolean? = null

    val courseTypeList = mutableListOf<CourseType>()

    fun loadNoteCourse() {
        val map = hashMapOf<String, Any>(
                "classifyRelaId" to 0,
                "classifyRelaType" to 0,
                "courseId" to 0,
                "serachParam" to "",
                "userId" to 0,
                "courseType" to courseTypeId,
                "isBfj" to false,
                "dxFlag" to (dxFlag ?: false)
        )
        request({ ApiClient.retrofit().mineNoteCourse(map) }, {
            viewNotify { provideMineNote(it.data) }
        }, {}, loading = true)
    }

    fun loadCourseType() {
        request({ ApiClient.retrofit().courseType(dxFlag) }, {
            courseTypeList.addAll(it.data)
            // 增加一个筛选
            courseTypeList.add(0, CourseType(id = 0, name = getString(R.string.com_all)).apply {
                nameForStudyShow = getString(R.string.com_filter)
            })
        }, loading = false)
    }
}
