/*
 * Declares the callbacks SSBArchivePresenter uses to pass loaded data to the screen: user info,
 * the confirmed score after a successful save, and each archive section.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.ArchiveAimTrain
import com.elrelio.service_lib.api.bean.ArchiveExam
import com.elrelio.service_lib.api.bean.ArchivePrivPg
import com.elrelio.service_lib.api.bean.SSBDX
import com.elrelio.service_lib.api.bean.SSBUserInfo

interface SSBArchiveView : BaseMVPView {

    fun provideUserInfo(userInfo: SSBUserInfo)

    fun onScoreUpdate(score: Int)

    /**
     * Each subject string is a period name from the archive, or empty when that subject is absent.
     */
    fun provide1v1Time(total: String, logic: String, math: String, english: String, write: String, school: String)

    fun provideTraining(train: ArchiveAimTrain)

    fun provideSSBDX(dx: SSBDX?)

    fun providePG(pg: ArchivePrivPg)

    fun provideExam(exam: ArchiveExam)

}
