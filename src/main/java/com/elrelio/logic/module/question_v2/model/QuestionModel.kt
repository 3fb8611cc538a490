/*
 * Contract for one question page that joins IQuestion with Parcelable so a model can be written to
 * a Parcel. It exposes paper and question identity, position within the total count, resolve and
 * fold flags, a time counter and the collect state. Visibility hooks and start, pause and stop
 * timing methods let the page drive the per-question timer.
 */
package com.elrelio.logic.module.question_v2.model

import android.os.Parcelable

interface QuestionModel : IQuestion, Parcelable {

    val questionPaperId: Int

    fun onAttach(model: IQuestion)

    val index: Int

    val questionId: Int

    val questionType: Int

    val totalCount: Int

    var isFoldResolve: Boolean

    var isResolve: Boolean

    var timeCount: Int

    var isCollect: Boolean

    var isVisible: Boolean

    fun onVisible(isVisible: Boolean)

    fun setVisibleQuesId(quesId: Int)

    /**
     * 开始题目计时
     */
    fun startQuestionTiming()

    /**
     * 停止题目计时
     */
    fun stopQuestionTiming()

    /**
     * 题目计时暂停
     */
    fun pauseQuestionTiming()

    fun indexOf(questionId: Int): Int

    fun hasChild(): Boolean

    /**
     * A read-only view, separate from the mutable isVisible flag and from the onVisible callback.
     */
    val isCurVisible: Boolean

}
