/*
 * Drives a course download screen: it loads the course index from the API and copies each
 * section's stored download state and progress into it. It also keeps a three-level check tree of
 * stages, chapters and sections, which the view uses to pick what to download. parseParam must run
 * first, because courseIndex and doDownload rely on the courseId it reads from the Intent. Most
 * work runs in coroutines on Dispatchers.IO, changes the shared item objects in place and reports
 * back through viewNotifyMain. doDownload turns the checked sections into database models, queues
 * them, stores them and then starts the download manager.
 */
package com.elrelio.logic.module.course.constracts

import android.content.Intent
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.availableInternalMemorySize
import com.elneren.common.util.getString
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseCourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.adapter.DownloadQuality
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.MbaDbHelper
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.vodDownload.DownloadTask
import com.elrelio.logic.sys.vodDownload.TaskStatus
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CourseDownloadPresenter(view: CourseDownloadView) : BaseRCPresenter<CourseDownloadView>(view) {

    var isMyDownload: Boolean = false
        private set

    /**
     * The quality chosen here is read only by doDownload, which passes downloadQuality.quality
     * into every section model it creates.
     */
    var downloadQuality = DownloadQuality(getString(R.string.video_quality_hd), 720, true)
    internal var courseId = ""
    internal var hasStage = false
    private var hasPaid = false
    internal val sectionModels = arrayListOf<SectionModel>()

    fun parseParam(intent: Intent) {
        // A missing extra leaves courseId empty, and that empty id is then used for both the API
        // request and the database lookups.
        courseId = intent.getStringExtra("course_id") ?: ""
        isMyDownload = intent.getBooleanExtra("my_download_flag", false)
        hasPaid = intent.getBooleanExtra("has_paid", false)
    }

    fun courseIndex() {
        // On success, hasStage is stored for checkAllState, and an empty stage list shows the
        // empty view instead of loading states. The error callback does nothing.
        request({ ApiClient.retrofit().courseIndexList(courseId) }, {
            hasStage = it.data.hasStage
            if (it.data.stageChapterList.isEmpty()) {
                viewNotify(CourseIndexEmptyNotify)
            }
            if (it.data.stageChapterList.isNotEmpty()) {
                loadIndexDownloadState(it.data.stageChapterList)
            }
        }, { })
    }

    /**
     * Finds the section whose id equals the task's section id. For example, a FINISH task sets
     * downloadState to 3, while PROGRESS (or PAUSE/DELETED) leaves downloadState as it was. If no
     * section matches, the view is not notified.
     */
    fun updateDownloadState(data: List<MultiItemEntity>, task: DownloadTask) = launch(Dispatchers.IO) {

        val section = data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .flatMap { (it as CourseStage).chapterList }
            .flatMap { it.sectionList }.find { it.id == task.sectionId() }

        section?.apply {
            when (task.taskState()) {
                TaskStatus.WAIT, TaskStatus.START -> downloadState = 2
                TaskStatus.FINISH -> downloadState = 3
                TaskStatus.ERROR -> downloadState = 4
                else -> {}
            }
            viewNotifyMain { refreshAdapter(fetchCheckedSection(data).isNotEmpty()) }
        }
    }

    /**
     * Only sections whose ids appear in sectionIds are reset to state 0. Ids with
     * no matching section are ignored.
     */
    fun deleteDownloadSectionNotify(data: List<MultiItemEntity>, sectionIds: ArrayList<Int>) = launch(Dispatchers.IO) {
        val section = data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .flatMap { (it as CourseStage).chapterList }
            .flatMap { it.sectionList }.filter { sectionIds.contains(it.id) }
        section.forEach {
            it.downloadState = 0
        }
        viewNotifyMain { refreshAdapter(fetchCheckedSection(data).isNotEmpty()) }
    }

    /**
     * Collects every stored section model of the course into one list, then matches each section
     * against it by id.
     */
    private fun loadIndexDownloadState(courseStageList: List<MultiItemEntity>) = launch(Dispatchers.IO) {
        val models = cMbaDao
            .queryCourseIndexChapterByCourseId(courseId)
            .flatMap { courseModel -> courseModel.sectionList.orEmpty() }

        courseStageList.filterIsInstance<CourseStage>()
            .flatMap { it.chapterList }
            .flatMap { it.sectionList }
            .forEach {
                val model = models.find { model -> it.id == model.id.toInt() }
                // A section with no stored model is reset to state 0, so stale
                // values on the item are overwritten.
                it.downloadState = model?.downloadState ?: 0
            }
        viewNotifyMain { provideCourseIndex(courseStageList, hasStage) }
    }

    // Sections of all course stages that are checked for download and still checkable
    internal fun fetchCheckedSection(data: List<MultiItemEntity>) = data
        .filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .flatMap { (it as CourseStage).chapterList }
        .flatMap { it.sectionList }
        .filter { it.downloadCheck && it.canCheck() }

    /**
     * The first flag sent to the view is true only when no stage is both unchecked and able to be
     * checked. For example, two stages with one unchecked but checkable stage give false. The
     * second flag is true when any section is checked.
     */
    internal suspend fun checkCourseStage(
        data: List<MultiItemEntity>,
        downloadState: () -> Boolean = { fetchCheckedSection(data).isNotEmpty() }
    ) {
        val stages = arrayListOf<CourseStage>()
        data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .forEachIndexed { _, entity ->
                if (entity is CourseStage) {
                    stages.add(entity)
                }
            }
        val containUnCheckStage = stages.any { !it.downloadCheck && it.canStageCheck() }

        viewNotifyMain { changeCheckState(!containUnCheckStage, downloadState()) }
    }

    /**
     * Recomputes every stage's flag from its chapters: a stage counts as checked unless one of its
     * checkable chapters is unchecked. The first flag sent is true only when every stage ends up
     * checked.
     */
    internal suspend fun checkCourseChapter(
        data: List<MultiItemEntity>,
        downloadState: () -> Boolean = { fetchCheckedSection(data).isNotEmpty() }
    ) {
        var isNeedNotify = true

        data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .filterIsInstance<CourseStage>()
            .forEach { stage ->
                stage.downloadCheck = !stage.chapterList.any { !it.downloadCheck && it.canCheckChapter() }
                if (!stage.downloadCheck) {
                    isNeedNotify = false
                }
            }

        viewNotifyMain { changeCheckState(isNeedNotify, downloadState()) }
    }

    /**
     * Updates only the chapters that contain the given section, then lifts the result to their
     * stage.
     */
    internal suspend fun checkCourseSection(
        data: List<MultiItemEntity>,
        section: Section,
        downloadState: () -> Boolean = { fetchCheckedSection(data).isNotEmpty() }
    ) {
        var isNeedNotify = true

        data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .filterIsInstance<CourseStage>()
            .forEach { stage ->
                stage.chapterList.forEach {
                    // Chapters that do not hold the section are skipped, so their flags stay as
                    // they are.
                    if (!it.sectionList.contains(section)) {
                        return@forEach
                    }

                    val containUnCheckSection = it.sectionList.any { s -> !s.downloadCheck && s.canCheck() }

                    if (containUnCheckSection) {
                        it.downloadCheck = false
                        stage.downloadCheck = false
                        viewNotifyMain { changeCheckState(false, downloadState()) }
                        // This is a non-local return from the whole function, so the final
                        // notification below is skipped and the view gets only the false state
                        // sent just before.
                        return
                    }

                    it.downloadCheck = true
                    // This check, unlike checkCourseChapter, looks at every chapter without asking
                    // canCheckChapter.
                    val containUnCheckChapter = stage.chapterList.any { c -> !c.downloadCheck }

                    if (containUnCheckChapter) {
                        stage.downloadCheck = false
                        return@forEach
                    }

                    stage.downloadCheck = true
                }

                if (!stage.downloadCheck) {
                    isNeedNotify = false
                }
            }

        viewNotifyMain { changeCheckState(isNeedNotify, downloadState()) }
    }

    /**
     * Picks the check routine by the runtime type of the toggled item. Any other type does
     * nothing.
     */
    fun inspectDownloadCheck(data: List<MultiItemEntity>, item: MultiItemEntity) = launch(Dispatchers.IO) {
        when (item) {
            is CourseStage -> checkCourseStage(data)
            is CourseChapter -> checkCourseChapter(data)
            is Section -> checkCourseSection(data, item)
        }
    }

    /**
     * Marks every stage and chapter as checked, but only sections whose canCheck is true. This
     * coroutine is launched without Dispatchers.IO.
     */
    fun allCheck(data: List<MultiItemEntity>) {
        launch {
            val isStage = data.any { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            if (isStage) {
                val index = data.indexOfFirst { it.itemType == ITEM_TYPE_LEVEL_STAGE }
                (data[index] as CourseStage).downloadCheck = true
            }
            data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
                .map { it as CourseStage }
                .forEach { stage ->
                    stage.downloadCheck = true

                    stage.chapterList.forEach { chapter ->
                        chapter.downloadCheck = true

                        chapter.sectionList.filter { it.canCheck() }.forEach { section ->
                            section.downloadCheck = true
                        }
                    }
                }

            viewNotifyMain { changeCheckState(true, fetchCheckedSection(data).isNotEmpty()) }
        }
    }

    /**
     * Clears stage and chapter flags, but only sections that canCheck are cleared, so the flags of
     * other sections are left unchanged.
     */
    fun allNotCheck(data: List<MultiItemEntity>) {
        launch(Dispatchers.IO) {
            data.forEach {
                if (it.itemType == ITEM_TYPE_LEVEL_STAGE) {
                    val stage = it as CourseStage
                    stage.downloadCheck = false
                    stage.chapterList.forEach { chapter ->
                        chapter.downloadCheck = false
                        chapter.sectionList.filter { section -> section.canCheck() }.forEach { section ->
                            section.downloadCheck = false
                        }
                    }
                }
            }

            viewNotifyMain { changeCheckState(false, false) }
        }
    }

    /**
     * Runs on the caller's thread. Without stages it enables select-all as soon as any chapter can
     * be checked, and with stages as soon as any stage can be checked. The early return keeps the
     * disable call below from running after an enable.
     */
    fun checkAllState(data: List<MultiItemEntity>) {
        data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .filterIsInstance<CourseStage>()
            .forEach { stage ->
                if (!hasStage) {
                    stage.chapterList.forEach {
                        if (it.canCheckChapter()) {
                            viewNotify { refreshAllCheckView(true) }
                            return
                        }
                    }
                } else {
                    if (stage.canStageCheck()) {
                        viewNotify { refreshAllCheckView(true) }
                        return
                    }
                }

            }
        viewNotify { refreshAllCheckView(false) }
    }

    /**
     * Chapters that canCheckChapter is false for are skipped. Every other chapter is added to the
     * stored tree, even when none of its sections are newly queued.
     */
    fun doDownload(data: MutableList<MultiItemEntity>) = launch(Dispatchers.IO) {
        viewNotifyMain { showLoadingDialog() }

        val modal = CourseCourseIndexChapter()
        modal.courseModel = MbaDbHelper.findCourseModel(courseId)
        modal.courseIndexList = arrayListOf()

        data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .forEach { stage ->
                (stage as? CourseStage)?.chapterList?.forEach { courseIndexChapter ->
                    if (!courseIndexChapter.canCheckChapter()) {
                        return@forEach
                    }

                    val chapter = CourseIndexChapter()
                    chapter.courseIndexModel = MbaDbHelper.createCourseChapterModel(courseIndexChapter)
                    chapter.sectionList = arrayListOf()
                    courseIndexChapter.sectionList.filter { it.downloadCheck }.forEach s@{ section ->
                        val downloading = section.downloading()
                        // Sections that are already downloading are not queued again, which avoids
                        // duplicate tasks and duplicate models.
                        if (downloading) {
                            return@s
                        }

                        // Marks the section as state 2 before queuing it, the same value
                        // updateDownloadState uses for WAITING and STARTED.
                        section.downloadState = 2
                        val sectionModel = MbaDbHelper.createSectionModel(section, downloadQuality.quality)
                        chapter.sectionList?.add(sectionModel)
                        MbaDownloadHelper.addDownload(sectionModel)
                    }

                    modal.courseIndexList?.add(chapter)
                }
            }

        // The models are written to the database before the manager is started.
        sqlExecute { cMbaDao.insert(modal) }

        MbaDownloadManager.get().startDownload()

        warnAvailableInternalMemory()

        viewNotifyMain(HideLoadingAndRefresh)
    }

    private fun warnAvailableInternalMemory() {
        val capacity = availableInternalMemorySize
        // Shows a toast when availableInternalMemorySize is below 300. The download goes ahead
        // either way.
        if (capacity < 300) {
            toast("")
        }
    }

    /**
     * True when the has_paid extra was set or the user is a plus member.
     */
    fun hasFHD() = hasPaid || UserController.isPlusMember()
}
