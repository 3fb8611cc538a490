/*
 * Loads a day's study tasks from the API and flattens them on the IO dispatcher into one list of
 * adapter rows, which is then passed to the view on the main thread. The V1 path expands plan
 * tasks into nested rows, while the V3 path lists course sections. The other methods mark a
 * section finished and then refresh, look up a section's live type, and check for a saved paper
 * record before running a caller's continuation.
 */
package com.elrelio.logic.module.study.constracts

import android.net.Uri
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isNumeric
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.study.Option1V1TaskBean
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.PlanBean
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addQuesEnableCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StudyOptionTaskPresenter(view: StudyOptionTaskView) : BaseRCPresenter<StudyOptionTaskView>(view) {

    /**
     * isMajor picks which finish endpoint datumFinish calls. dxRole and date go unchanged into
     * both daily task requests, so set them before calling either one.
     */
    var isMajor: Boolean = false
    var dxRole: String = ""
    var date: String = ""
    fun dailyTask() {
        request(
            { ApiClient.retrofit().dailyOptionTask(dxRole, date) },
            {
                buildAdapterData(it.data)
            }, {
                it.toast()
            }, loading = true
        )
    }

    fun dailyTaskV3() {
        request(
            { ApiClient.retrofit().dailyOptionTaskV3(dxRole, date) },
            {
                buildAdapterDataV3(it.data)
            }, {
                it.toast()
            }, loading = true
        )
    }

    /**
     * Rows come out in this order for each task: the task itself, its private-course rows flagged
     * true, its taskdList items, then its aim-train rows flagged false. A null bean or task list
     * still sends an empty list to provideTask.
     */
    private fun buildAdapterData(todayTaskBean: PlanBean?) {
        launch(Dispatchers.IO) {
            val dataList = ArrayList<MultiItemEntity>()
            //今日任务
            todayTaskBean?.taskList?.let {
                it.forEach { task ->
                    dataList.add(task)
                    task.taskdPrivCourseList?.forEach { taskd ->
                        dataList.add(Option1V1TaskBean(taskd, true))
                    }
                    task.taskdList?.let { dataList.addAll(it) }
                    task.taskdAimTrainList?.forEach {
                        dataList.add(Option1V1TaskBean(it, false))
                    }
                }
            }
            viewNotifyMain { provideTask(dataList) }
        }
    }

    private fun buildAdapterDataV3(courseIndex: CourseIndex?) {
        // Unlike the V1 path, a null index returns early, and the view is never notified.
        if (courseIndex == null) return
        launch(Dispatchers.IO) {
            val list = arrayListOf<MultiItemEntity>()
            val sectionList = courseIndex.sectionList
            sectionList.forEach { section ->
                list.add(section)
            }
            viewNotifyMain { provideTaskV3(list) }
        }
    }


    /**
     * Exactly one request runs. When isMajor is set, datumFinish gets the id as a Long; otherwise
     * planHandoutsFinish gets it as a string. Only a true result triggers refreshData.
     */
    fun datumFinish(sectionId: Int) {
        if (isMajor) {
            request(
                { ApiClient.retrofit().datumFinish(sectionId.toLong()) }, {
                    if (it.data == true) viewNotify { refreshData() }
                }
            )
        }
        if (!isMajor) {
            request({ ApiClient.retrofit().planHandoutsFinish(sectionId.toString()) },
                {
                    if (it.data == true) viewNotify { refreshData() }
                })
        }
    }

    fun fetchLiveTypeBySectionId(id: Long, block: (Int) -> Unit) {
        request({ ApiClient.retrofit().liveTypeBySectionId(id) }, {
            // When data is null, block is never called.
            it.data?.let { liveType -> block(liveType) }
        })
    }

    fun queryPaperRecords(url: String, block: () -> Unit) {
        // paperId stays 0 unless the query value is non-empty, not "0" and numeric. For example,
        // "paperId=12" gives 12, while "paperId=abc" gives 0, so block runs at once.
        var paperId = 0
        val paperIdString = Uri.parse(url)?.getQueryParameterString("paperId") ?: ""
        if (paperIdString.isNotEmpty() && paperIdString != "0" && paperIdString.isNumeric()) {
            paperId = paperIdString.toInt()
        }
        if (paperId != 0) {
            // If a record exists, the dialog either opens the url through the router or deletes
            // the record and its marks and then runs block. With no record, block runs directly.
            PaperRecordUtils.getPaperRecordById(paperId) { record ->
                if (record != null) {
                    viewNotify {
                        onShowPaperRecordDialog({
                            MbaRouter.routerWithUrl(url, urlInterceptor = { it.addQuesEnableCache() })
                        }, {
                            //调用清除之前做过的模拟题方法
                            PaperRecordUtils.deletePaperRecordAndQuesMarks(paperId) { block() }
                        })
                    }
                } else {
                    block()
                }
            }
        } else {
            block()
        }
    }
}
