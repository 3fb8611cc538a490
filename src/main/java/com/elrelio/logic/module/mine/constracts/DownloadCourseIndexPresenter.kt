/*
 * Presenter for a screen listing a course's downloaded sections by chapter.
 * findCourseDownloadIndex reads chapters from the database on the IO dispatcher, keeps only
 * sections whose downloadState is 4, sends the list to the view on the main thread, and then
 * reports storage usage. deleteChapter removes checked sections, then any chapters left empty,
 * then the course once no chapter items remain (else it stores the course's new count and size),
 * and finally tells the view to refresh. courseModel must be set before either call, because its
 * id keys every query.
 */
package com.elrelio.logic.module.mine.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseIndexChapterMultiItem
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.database_lib.coroutine.sqlExecuteError
import com.elrelio.logic.module.mine.adapter.DownloadCourseIndexAdapter
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elneren.common.util.byte2FitMemorySize
import com.elneren.common.util.getAvailableInternalMemorySize
import com.elneren.common.util.getString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.simple.eventbus.EventBus

class DownloadCourseIndexPresenter(view: DownloadCourseIndexView) :
    BaseRCPresenter<DownloadCourseIndexView>(view) {

    var courseModel: CourseModel? = null
    /**
     * With the default of -1, no chapter matches unless a section id is -1, so expandIndex stays
     * at 0.
     */
    var playingSectionId:Int = -1
    /**
     * Set to false while a deletion runs, and set back to true on the main thread just before the
     * loading dialog is hidden.
     */
    var canBack:Boolean = true

    fun findCourseDownloadIndex() {
        launch(Dispatchers.IO) {
            val courseDownloadIndexList = arrayListOf<CourseIndexChapterMultiItem>()
            var size = 0L
            // If several chapters hold playingSectionId, the last one scanned wins.
            var expandIndex = 0
            sqlExecute {
                // If courseModel is null, toString() gives the text "null", so the query runs with
                // that key.
                cMbaDao.queryCourseIndex(courseModel?.id.toString())
            }?.let {
                for (index in 0 until it.size) {
                    val item = it[index]
                    val list = item.sectionList?.filter { it.downloadState == 4 }?.toMutableList()
                    list?.forEachIndexed { _, sectionModel ->
                        if (sectionModel.id == playingSectionId){
                            expandIndex = index
                        }
                    }
                    // Lists with zero or one entry are already in order, so sorting is skipped.
                    if ((list?.size ?: 0) > 1) {
                        list?.sortBy {
                            it.sortFlag
                        }
                    }
                    courseDownloadIndexList.add(CourseIndexChapterMultiItem(item.courseIndexModel, list))
                    // Size adds up every section in the chapter, not just the filtered ones. For
                    // example, two sections of 100 + 20 bytes each add 240.
                    size += item.sectionList?.sumOf {
                        it.fileLength + it.subFileLength
                    } ?: 0L
                }
            }
            viewNotifyMain {
                provideIndex(courseDownloadIndexList, expandIndex)
            }
            // This runs after the index is posted, so the storage text can reach the view later.
            storageSpace(size)
        }
    }

    fun deleteChapter(data:MutableList<MultiItemEntity>){
        viewNotify {
            showLoadingDialog()
        }
        canBack = false
        val waitPhysicsDeleteList = arrayListOf<SectionModel>()
        launch(Dispatchers.IO) {
            // Going backwards means data.remove(item) cannot shift items that have not been
            // visited yet.
            for (i in data.size -1 downTo 0) {
                val item = data[i]
                // Only items of type 0 are cast to chapters; any other type is left alone.
                if (item.itemType == DownloadCourseIndexAdapter.ITEM_TYPE_TITLE) {
                    item as CourseIndexChapterMultiItem
                    item.sectionList?.let {
                        // Sections are also walked backwards, so removing the current section
                        // keeps the remaining indices valid.
                        for (j in it.size -1 downTo 0){
                            val section = it[j]
                            if (section.check){
                                sqlExecuteError {
                                    cMbaDao.deleteSection(section.id)
                                }
                                waitPhysicsDeleteList.add(section)
                                item.sectionList?.remove(section)
                            }
                        }
                    }
                    // The chapter leaves data only if its database delete returns a non-null
                    // result.
                    if (item.sectionList.isNullOrEmpty()){
                        sqlExecute {
                            cMbaDao.deleteCourseIndexById(item.courseIndexModel!!.id)
                        }?.let{
                            data.remove(item)
                        }
                    }
                }
            }
            if (data.none { it.itemType == DownloadCourseIndexAdapter.ITEM_TYPE_TITLE }){
                sqlExecute {
                    cMbaDao.deleteCourseByCourseId(courseModel?.id.toString())
                }
            } else sqlExecute { cMbaDao.insertCourse(cMbaDao.countFinished(cMbaDao.queryCourseById(courseModel!!.id))) }
            viewNotifyMain {
                canBack = true
                hideLoadingDialog()
                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_DOWNLOAD_DELETE, waitPhysicsDeleteList.map { it.id }))
                refresh()
            }
        }.invokeOnCompletion {
            it?.let {
                it.printErrorLog()
            }
            MbaDownloadHelper.deleteMediaInfo(waitPhysicsDeleteList)
        }
    }

    /**
     * Fills the download_storage_space format with the used size and the free internal memory,
     * each converted to a readable unit.
     */
    private suspend fun storageSpace(size: Long) {
        viewNotifyMain {
            provideStorageSpaceInfo(
                String.format(
                    getString(R.string.download_storage_space),
                    size.byte2FitMemorySize(),
                    getAvailableInternalMemorySize().byte2FitMemorySize()
                )
            )
        }
    }
}
