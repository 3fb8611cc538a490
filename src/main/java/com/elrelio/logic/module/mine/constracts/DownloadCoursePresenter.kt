/*
 * Shows the locally downloaded courses, updates their authorization from the server's
 * purchased-course list, and deletes downloaded courses. mineCourse fetches purchases and then
 * updates authority flags in one transaction. That path, or the failure fallback, then runs
 * loadCourse. loadCourse reads local courses and passes them to checkCourseInfo, which fills in
 * network images. checkCourseSize then sums the storage they use. courseType 0 covers all types,
 * while any other value limits every query and update to that type.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.service_lib.api.bean.MineCourse
import com.elrelio.service_lib.client.ApiClient
import org.simple.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadCoursePresenter(view: DownloadCourseView) :
    BaseRCPresenter<DownloadCourseView>(view) {

    /**
     * 0 selects the unscoped DAO methods and also triggers the storage-size report, while other
     * values scope everything by type.
     */
    var courseType = 0

    /**
     * Holds only the latest successful fetch, and checkCourseInfo reads it to pick images, so it
     * stays empty or stale when the request fails.
     */
    private val netCourseList: ArrayList<MineCourse> = ArrayList()

    fun mineCourse() {
        request(call = { ApiClient.retrofit().mineCourse(courseType) }, success = {
            netCourseList.clear()
            netCourseList.addAll(it.data)
            removeExpiredCourse(it.data)
        }, error = {
            loadCourse()
        })
    }

    /**
     * 更新课程授权状态，不在已购列表中的课程标记为无授权
     */
    private fun removeExpiredCourse(mineCourses: List<MineCourse>?) {
        // An empty or null purchase list revokes authority for every local course in scope,
        // because no id can match.
        if (mineCourses.isNullOrEmpty()) {
            CMbaRepos.transaction({
                if (courseType == 0) {
                    cMbaDao.updateAllCourseAuthority(false)
                } else {
                    cMbaDao.updateCourseAuthorityByCourseType(courseType, false)
                }
            }) {
                loadCourse()
            }
        } else {
            val courseIds = arrayListOf<String>()
            mineCourses.forEach {
                courseIds.add(it.courseId.toString())
            }
            CMbaRepos.transaction({
                if (courseType == 0) {
                    // Revoking before granting inside one transaction means a course ends up true
                    // only when its id is in courseIds, e.g. local ids 1,2,3 with purchases [2]
                    // gives false,true,false.
                    cMbaDao.updateCourseAuthorityIfNotInCourseIdList(courseIds, false)
                    cMbaDao.updateCourseAuthorityInCourseIdList(courseIds, true)
                } else {
                    cMbaDao.updateCourseAuthorityIfNotInCourseIdListByCourseType(
                        courseIds,
                        courseType,
                        false
                    )
                    cMbaDao.updateCourseAuthorityInCourseIdListByCourseType(
                        courseIds,
                        courseType,
                        true
                    )
                }
            }) {
                loadCourse()
            }
        }
    }

    /**
     * 加载本地下载的课程
     */
    fun loadCourse() {
        val majorFlag = ProjectController.fetchProjectValue()
        // Only the all-types view reports occupied size. A typed view shows just the list.
        if (courseType == 0) {
            CMbaRepos.query(func = {
                cMbaDao.queryCourse(majorFlag)
            }) {
                checkCourseInfo(it)
                checkCourseSize(it)
            }
        } else {
            CMbaRepos.query(func = {
                cMbaDao.queryCourseByCourseType(courseType, majorFlag)
            }) {
                checkCourseInfo(it)
            }
        }
    }

    /**
     * 统计下载课程所占存储空间大小
     */
    private fun checkCourseSize(localCourseList: List<CourseModel>) {
        launch(Dispatchers.IO) {
            // Sums sizeSum over every course, e.g. 300 plus 200 gives 500, with a Long accumulator
            // to hold large totals.
            var courseOccupySize = 0L
            localCourseList.forEach {
                courseOccupySize += it.sizeSum
            }
            viewNotifyMain {
                provideOccupiedSize(courseOccupySize)
            }
        }
    }

    /**
     * 用网络课程信息更新本地课程图片，并通知界面
     */
    private fun checkCourseInfo(localCourseList: List<CourseModel>) {
        val netCourses = ArrayList(netCourseList)
        launch(Dispatchers.IO) {
            //更新课程图片
            localCourseList.forEach {
                // A linear search per local course compares courseId with id, so cost grows with
                // both list sizes.
                val netCourseModel = netCourses.find { netCourse ->
                    netCourse.courseId == it.id
                }
                //优先使用网络图片
                it.img = netCourseModel?.imgV51410 ?: it.img
            }
            printInfoLog("下载的课程数量:${localCourseList.size}")
            viewNotifyMain {
                provideCourse(localCourseList)
            }
        }
    }

    /**
     * 删除下载好的课程
     */
    fun deleteDownloadCourse(data: List<CourseModel>) {
        viewNotify { showLoadingDialog() }
        // Filled on the IO coroutine and read again in invokeOnCompletion, so files and media info
        // cover the same sections.
        val waitPhysicsDeleteList = arrayListOf<SectionModel>()
        launch(Dispatchers.IO) {
            data.forEach {
                // Only courses the user ticked are removed.
                if (it.check) {
                    val courseId = it.id.toString()
                    // When the query returns null, no files are deleted and no section ids are
                    // collected for that course.
                    sqlExecute { cMbaDao.querySectionByCourseId(courseId) }?.let { sections ->
                        waitPhysicsDeleteList.addAll(sections)
                        //删除各小节的文件
                        sections.forEach { s->
                            s.deleteFiles() }
                    }
                    // Chapters and index rows go before the course row itself.
                    sqlExecute { cMbaDao.deleteChapterByCourseId(courseId) }
                    sqlExecute { cMbaDao.deleteCourseIndexByCourseId(courseId) }
                    sqlExecute { cMbaDao.deleteCourseByCourseId(courseId) }
                }
            }
            viewNotifyMain {
                //广播已删除小节的id
                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_DOWNLOAD_DELETE,
                waitPhysicsDeleteList.map { section -> section.id }))
                hideLoadingDialog()
                deleteSuccess()
            }
        }.invokeOnCompletion {
            it?.printErrorLog()
            //协程结束后（无论成功与否）删除小节的媒体信息
            MbaDownloadHelper.deleteMediaInfo(waitPhysicsDeleteList)
        }
    }

}
