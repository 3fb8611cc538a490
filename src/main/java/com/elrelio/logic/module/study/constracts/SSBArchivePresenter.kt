/*
 * Fetches the SSB user info and study archive through ApiClient and hands each result to
 * SSBArchiveView inside viewNotify. ssbUserInfo keeps the last loaded user info and is edited in
 * place when the score changes. needRefresh defers an archive reload until the next onResume.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.ArchivePrivCourseStat
import com.elrelio.service_lib.api.bean.SSBUserInfo
import com.elrelio.service_lib.client.ApiClient

class SSBArchivePresenter(view: SSBArchiveView) : BaseRCPresenter<SSBArchiveView>(view) {

    var ssbUserInfo: SSBUserInfo? = null

    /**
     * Set by callers; onResume reloads the archive once, then clears this so later resumes don't
     * fetch again.
     */
    var needRefresh = false

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            loadSSBArchive()
            needRefresh = false
        }
    }

    fun loadUserInfo() {
        request({
            ApiClient.retrofit().ssbUserInfo()
        }, {
            ssbUserInfo = it.data
            viewNotify {
                provideUserInfo(it.data)
            }
        })
    }

    fun loadSSBArchive() {

        // Hours per subject id: 1 logic, 2 math, 3 english, 4 writing, 8 school
        fun process1v1Time(stat: ArchivePrivCourseStat) {

            // Only the first entry for each subject id is used, and a missing subject or name
            // becomes an empty string, so the view always receives six non-null strings.
            val logic = stat.subjectPeriodList.firstOrNull { it.subjectId == 1 }?.periodNumName.orEmpty()
            val math = stat.subjectPeriodList.firstOrNull { it.subjectId == 2 }?.periodNumName.orEmpty()
            val english = stat.subjectPeriodList.firstOrNull { it.subjectId == 3 }?.periodNumName.orEmpty()
            val write = stat.subjectPeriodList.firstOrNull { it.subjectId == 4 }?.periodNumName.orEmpty()
            val school = stat.subjectPeriodList.firstOrNull { it.subjectId == 8 }?.periodNumName.orEmpty()

            viewNotify {
                provide1v1Time(
                    stat.totalPeriodName,
                    logic, math, english, write, school
                )
            }
        }

        request({
            ApiClient.retrofit().ssbArchive()
        }, {
            viewNotify {
                viewNotify {
                    // process1v1Time calls viewNotify itself, so the 1v1 hours reach the view
                    // through its own notify.
                    process1v1Time(it.data.archivePrivCourseStat)
                    provideTraining(it.data.archiveAimTrain)
                    providePG(it.data.archivePrivPg)
                    provideExam(it.data.archiveExam)
                    provideSSBDX(it.data.classDxVisit)
                }
            }

        })
    }

    //保存用户分数信息
    fun updateScore(score: Int) {
        // The score is written into the local profile and ssbUserInfo before the request runs, so
        // both hold it even if the patch fails; only the saved profile and onScoreUpdate wait for
        // success.
        val data = UserController.loadUserProfile()
        data.profile.aimScore = score
        ssbUserInfo?.aimScore = score

        request({
            ApiClient.retrofit().patchProfile(data.profile)
        }, {
            UserController.saveUserProfile(data)
            viewNotify {
                onScoreUpdate(score)
            }
        }, {
            // upload failures are ignored
        })

    }

}
