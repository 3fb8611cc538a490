/*
 * Loads course types for the download-management view, preferring the network and falling back to
 * the local database when offline, and also reports download counts and storage usage. Network
 * results get an "all" entry prepended before being shown and cached, so the offline path later
 * returns that entry too. Results reach the view only through viewNotify, and database work runs
 * through CMbaRepos callbacks.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.byte2FitMemorySize
import com.elneren.common.util.getAvailableInternalMemorySize
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseTypeModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.db.MbaDbHelper
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.service_lib.api.bean.CourseType
import com.elrelio.service_lib.client.ApiClient

class DownloadManPresenter(view: DownloadManView) : BaseRCPresenter<DownloadManView>(view) {

    /**
     * Held in the companion, so the edit-mode flag is shared by every presenter instance rather
     * than kept per view.
     */
    companion object {
        //是否处于编辑模式
        var editMode = false
    }

    /**
     * 获取课程类型
     * */
    fun fetchCourseType() {
        // Connectivity is read once into a local, so exactly one of the two branches below runs
        // even if the network state changes between the checks.
        val curNetConnected = isCurNetConnected()
        if (curNetConnected) {
            //请求网络数据
            courseTypeFromNet()
        }
        if (!curNetConnected) {
            //请求本地数据
            courseTypeLocal()
        }
    }

    /***
     * 课程类型网络数据
     * */
    private fun courseTypeFromNet() {
        request({
            ApiClient.retrofit().courseType()
        }, success = {
            if (it.data.isNotEmpty()) {
                (it.data as MutableList).add(0, CourseType(0, getString(R.string.com_all), majorFlag = it.data.first().majorFlag))
                // The view receives the list with the prepended entry at index 0, whose majorFlag
                // is taken from the first server item.
                viewNotify { provideCourseType(data = it.data) }
                // Caching happens only after a non-empty response, so an empty server list leaves
                // both the view and the database untouched.
                insertCourseType(courseTypeList = it.data)
            }
        }, error = {
            it.toast()
        })
    }

    /**
     * 课程类型本地数据
     * */
    private fun courseTypeLocal() {
        CMbaRepos.query({
            cMbaDao.queryCourseType(ProjectController.fetchProjectValue())
        }, callback = {
            if (it.isNotEmpty()) {
                // Database rows, queried for the current project value, are mapped back to
                // CourseType using only id, name and majorFlag.
                val list = mutableListOf<CourseType>()
                it.forEach { item ->
                    list.add(CourseType(item.id
                    ,item.name
                    ,item.majorFlag))
                }
                viewNotify { provideCourseType(list) }
            }
        })
    }

    /**
     * 获取下载数量
     * */
    fun loadCount() {
        // The counts live in locals that are written inside the transaction block and read in
        // complete, so they depend on complete running after the block.
        var downloadingCount = 0
        var unCompleteCount = 0
        CMbaRepos.transaction(*arrayOf(
            {
                downloadingCount = cMbaDao.downingSectionCount()
                unCompleteCount = cMbaDao.unCompleteSectionCount()
            },
        ), callback = {
            viewNotify { provideDownloadingCount(downloadingCount, unCompleteCount) }
        })
    }

    /**
     * 课程类型插入数据库
     * */
    private fun insertCourseType(courseTypeList: List<CourseType>) {
        val contentList = mutableListOf<CourseTypeModel>()
        courseTypeList.forEach {
            contentList.add(MbaDbHelper.createCourseTypeModel(courseType = it))
        }
        CMbaRepos.insert({
            cMbaDao.insertCourseType(contentList)
        })
    }

    /**
     * 存储空间
     * */
    fun storageSpace(size: Long) {
        // The message is built inside viewNotify, pairing the caller-supplied size with free
        // internal storage, both turned into readable units by byte2FitMemorySize.
        viewNotify {
            val space = String.format(getString(R.string.download_storage_space), byte2FitMemorySize(size), byte2FitMemorySize(getAvailableInternalMemorySize()))
            provideStorageSpaceInfo(space)
        }
    }
}
