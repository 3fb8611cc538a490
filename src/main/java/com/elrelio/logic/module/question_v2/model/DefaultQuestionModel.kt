/*
 * Holds one question's position, flags and answering time, and forwards user events to an attached
 * IQuestion view. onAttach must run first; until then the forwarding methods do nothing. Timing
 * runs as a start, any number of pauses, then a stop. Start records a timestamp, each pause adds
 * the elapsed whole seconds to timeCount, and stop ends timing for good. All state, including the
 * private timing fields, is written to and read back from a Parcel.
 */
package com.elrelio.logic.module.question_v2.model

import android.os.Parcel
import android.os.Parcelable
import com.elneren.common.util.logD

open class DefaultQuestionModel(
    override val index: Int,
    override val totalCount: Int,
    override val questionPaperId: Int,
    override val questionId: Int,
    override val questionType: Int,
    override var isFoldResolve: Boolean,
    override var isResolve: Boolean,
    override var timeCount: Int,
    override var isCollect: Boolean,
    override var isVisible: Boolean
) : QuestionModel {

    /**
     * Wall-clock millis of the last start or pause. Zero means timing never started, and pause
     * checks for that.
     */
    private var startTime: Long = 0L
    /**
     * Once stopQuestionTiming sets this, start and pause both return early.
     */
    private var isStopped: Boolean = false

    var iQuestion: IQuestion? = null
    override fun onAttach(model: IQuestion) {
        this.iQuestion = model
    }

    var onIndexOf: ((Int) -> Int)? = null
    override fun indexOf(questionId: Int): Int {
        // Falls back to this model's own index when no lookup callback is set.
        return onIndexOf?.invoke(questionId) ?: index
    }

    override fun onVisible(isVisible: Boolean) {}

    // The visible question id is shared across all question models
    override fun setVisibleQuesId(quesId: Int) {
        visibleQuesId = quesId
    }

    override val isCurVisible: Boolean
        get() = visibleQuesId == questionId

    override fun onSwitchoverResolve() {
        // Setting isResolve first also makes later start and pause calls do nothing.
        isResolve = true
        iQuestion?.onSwitchoverResolve()
    }

    override fun onShowAnswerSheet() {
        iQuestion?.onShowAnswerSheet()
    }

    override fun onSwitchNextQuestion(nextIndex: Int) {
        iQuestion?.onSwitchNextQuestion(nextIndex)
    }

    override fun startQuestionTiming() {
        if (isStopped || isResolve || !isVisible) return
        startTime = System.currentTimeMillis()
        "----------------startQuestionTiming  $index $startTime $timeCount $isVisible".logD()
    }

    override fun pauseQuestionTiming() {
        if (isStopped || isResolve || startTime == 0L) return
        // Only whole seconds count. For example, a start at 10000 ms and a pause at 12500 ms add
        // 2, and the 500 ms remainder is dropped because startTime restarts at now.
        timeCount += ((System.currentTimeMillis() - startTime) / 1000).toInt()
        startTime = System.currentTimeMillis()
        "----------------pauseQuestionTiming  $index $startTime $timeCount $isVisible".logD()
    }

    override fun stopQuestionTiming() {
        if (isStopped) return
        isStopped = true
        if (!isResolve && startTime != 0L) timeCount += ((System.currentTimeMillis() - startTime) / 1000).toInt()
        "----------------stopQuestionTiming  $index $startTime $timeCount".logD()
    }

    override fun hasChild(): Boolean {
        return false
    }

    override fun onSubjectiveOCRStateChange(state: Int) {
        super.onSubjectiveOCRStateChange(state)
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
        // Reads must follow the order used in writeToParcel. These two timing fields come after
        // the ten constructor values.
        startTime = parcel.readLong()
        isStopped = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(totalCount)
        parcel.writeInt(questionPaperId)
        parcel.writeInt(questionId)
        parcel.writeInt(questionType)
        // Booleans are written as bytes 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (isFoldResolve) 1 else 0)
        parcel.writeByte(if (isResolve) 1 else 0)
        parcel.writeInt(timeCount)
        parcel.writeByte(if (isCollect) 1 else 0)
        parcel.writeByte(if (isVisible) 1 else 0)
        parcel.writeLong(startTime)
        parcel.writeByte(if (isStopped) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find the factory.
     */
    companion object CREATOR : Parcelable.Creator<DefaultQuestionModel> {
        override fun createFromParcel(parcel: Parcel): DefaultQuestionModel {
            return DefaultQuestionModel(parcel)
        }

        override fun newArray(size: Int): Array<DefaultQuestionModel?> {
            return arrayOfNulls(size)
        }
    }
}
