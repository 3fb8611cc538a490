/*
 * Fetches the user's last studied section from the API and decides whether the view should show a
 * continue-studying tip. A per-user JSON copy in SPUtils remembers whether the user closed that
 * tip. studyLastRecord writes the fetched bean to that copy, with isClose reset, when none is
 * stored or when course, section or upload time differ. closeStudyLeanTip marks the held bean
 * closed and rewrites the copy. Both do storage work on Dispatchers.IO and report back through
 * viewNotifyMain.
 */
package com.elrelio.logic.module.gk.constracts

import com.blankj.utilcode.util.GsonUtils
import com.elneren.common.util.SPUtils
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.StudyLastRecordBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GKStudyPresenter(view: GKStudyView) : BaseRCPresenter<GKStudyView>(view = view) {

    /**
     * This class never assigns this field, so closeStudyLeanTip only persists when the caller has
     * set it; while it is null, closing writes nothing but still notifies the view.
     */
    var studyLastRecordBean: StudyLastRecordBean? = null

    fun closeStudyLeanTip() {
        launch(Dispatchers.IO) {
            studyLastRecordBean?.isClose = true
            studyLastRecordBean?.apply {
                SPUtils.getInstance()
                    .put(
                        with(SPKeys) { UserController.userId().createKeyUserId("study_continue_watch") },
                        GsonUtils.toJson(this)
                    )
            }
            viewNotifyMain {
                closeStudyLeanTip()
            }
        }
    }

    /**
     * 上次学习记录
     */
    fun studyLastRecord() {
        // Runs without a loading indicator, and failures only show a toast.
        request({
            ApiClient.retrofit().lastSectionRecord()
        }, {

            launch(Dispatchers.IO) {
                if (it.data == null) {
                    viewNotifyMain { studyLastRecord(null) }
                    return@launch
                }
                // This is the same per-user key that closeStudyLeanTip writes, so a close is seen
                // on the next fetch.
                val key =
                    with(SPKeys) { UserController.userId().createKeyUserId("study_continue_watch") }
                val savedStudyRecord = SPUtils.getInstance().getString(key)
                // 1. 用户第一次进来
                if (savedStudyRecord.isBlank()) {
                    it.data!!.isClose = false
                    SPUtils.getInstance().put(key, GsonUtils.toJson(it.data))
                    viewNotifyMain { studyLastRecord(it.data) }
                    return@launch
                }

                // 2. 判断保存的记录是否为同一课程、同一小节的同一条记录
                val studyRecord = GsonUtils.fromJson(savedStudyRecord, StudyLastRecordBean::class.java)
                // A record counts as the same only if course, section and upload time all match;
                // for example, a new upload time on the same section reopens the tip.
                if (studyRecord.courseId == it.data!!.courseId
                    && studyRecord.sectionId == it.data!!.sectionId
                    && studyRecord.record?.uploadTime == it.data!!.record?.uploadTime
                ) {
                    // 3. 如果是本身， 则判断closeStatus
                    if (studyRecord.isClose) {
                        // The user closed this exact record, so the view gets null and hides the
                        // tip.
                        viewNotifyMain { studyLastRecord(null) }
                        return@launch
                    }
                    viewNotifyMain { studyLastRecord(it.data) }
                    return@launch
                }

                // 4. 不是同一条记录，重新保存并刷新
                if (!(
                            studyRecord.courseId == it.data!!.courseId
                                    && studyRecord.sectionId == it.data!!.sectionId
                                    && studyRecord.record?.uploadTime == it.data!!.record?.uploadTime
                            )
                ) {
                    it.data!!.isClose = false
                    SPUtils.getInstance().put(key, GsonUtils.toJson(it.data))
                    viewNotifyMain { studyLastRecord(it.data) }
                    return@launch
                }
            }

        }, { it.toast() }, loading = false)
    }
}
