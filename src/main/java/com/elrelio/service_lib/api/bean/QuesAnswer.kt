/*
 * Holds one exam question's answer state: the user's choice or image answers, the question's place
 * in the paper, answer statistics and the status of subjective grading. The class implements
 * Parcelable so it can be passed between Android components. The private Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. Each nullable nested object or list is
 * preceded by a 0/1 presence int. The status helpers decode subjectivePgStatus using the codes in
 * its field comment. syncFromCache copies only user progress from another instance.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class QuesAnswer(
    var optionList: MutableList<Option>? = null, //选择题选项
    val quesId: Int = 0,
    var userSign: String = "", //选择题用户答案
    var userSignImgList: List<String>?, //主观题用户答案图片
    var localImgList: List<String>?, //主观题用户本地答案图片
    var excludeSigns: List<String>? = null, //试题解析删除选项列表,是选项
    val sign: String = "", //结构化答案
    var totalIndex: Int = 0, //试题在试卷中的序号
    var totalCount: Int = 0, //本张卷子总题目数量
    var quesType: Int = 0, // 大题类型

    var paperIndex: Int = 0, //试题在大题的序号
    var childIndex: Int = 0, //同quesType 里面 第n道
    var doubt: Boolean = false, //标记存疑
    var timeLong: Int = 0, //用户做题耗时(s)
    var timeLongName: String = "",
    var accuracy: String = "", //选择题正确率
    var accuracyNum: String = "", //选择题正确人数
    var errorLikelyOption: String = "", //最易错选项
    var foldResolve: Boolean = false, //答案解析，是否折叠
    var subjectiveScore: String?, // 主观题自批得分
    var parentQuesId: Int = 0,

    val routerSubjectivePg: String,
    var subjectivePgStatus: Int, // 状态值 0 未知code 1 批次中 2 批改成功 3 空白试卷 4 批改失败 5 字数过少
    var userScore: String?,
    var score: String?,
    var scoreAvg: String?,
    var scoreMax: String?,
    var result: String?,
    val subjectivePgScore: Int = 0,
    val ques: Ques?,

    var ocrStatus: Int = 0,
    var ocrErrorDesc: String,
    val errorReasonList: List<ErrorReason>?,
    val isSaveErrorReason: Boolean?
) :Parcelable {

    /**
     * Copies the choice answer, excluded options, doubt flag and elapsed seconds from the cached
     * instance. All other fields are kept. excludeSigns is assigned by reference, so both
     * instances then share one list.
     */
    fun syncFromCache(cache: QuesAnswer) {
        userSign = cache.userSign
        excludeSigns = cache.excludeSigns
        doubt = cache.doubt
        timeLong = cache.timeLong
    }

    /**
     * Any status other than 0 counts, so statuses 1 through 5 all return true, including blank
     * paper (3) and too few words (5).
     */
    val isAi: Boolean get() {
        return subjectivePgStatus != 0
    }

    val isPgLoading: Boolean get() {
        return subjectivePgStatus == 1
    }

    val isPgFinish: Boolean get() {
        return subjectivePgStatus == 2
    }
    val isPgError: Boolean get() {
        return subjectivePgStatus == 4
    }


    /**
     * Status 3 means the submitted paper was blank.
     */
    val userSignEmpty: Boolean
        get() = subjectivePgStatus == 3

    /**
     * Status 5 means the answer had too few words to grade.
     */
    val tooFewWords: Boolean
        get() = subjectivePgStatus == 5


    /**
     * Must mirror writeToParcel field for field. Any reordering or added field on one side shifts
     * every later read. String fields read with !! throw if a null was written for them.
     */
    private constructor(parcel: Parcel) : this(
        optionList = if(parcel.readInt() == 0){
            null
        } else {
            val size = parcel.readInt()
            ArrayList<Option>(size).apply {
                for (i in 0 until size) {
                    add(Option.CREATOR.createFromParcel(parcel))
                }
            }
        },
        quesId = parcel.readInt(),
        userSign = parcel.readString()!!,
        userSignImgList = parcel.createStringArrayList(),
        localImgList = parcel.createStringArrayList(),
        excludeSigns = parcel.createStringArrayList(),
        sign = parcel.readString()!!,
        totalIndex = parcel.readInt(),
        totalCount = parcel.readInt(),
        quesType = parcel.readInt(),
        paperIndex = parcel.readInt(),
        childIndex = parcel.readInt(),
        doubt = parcel.readInt()!=0,
        timeLong = parcel.readInt(),
        timeLongName = parcel.readString()!!,
        accuracy = parcel.readString()!!,
        accuracyNum = parcel.readString()!!,
        errorLikelyOption = parcel.readString()!!,
        foldResolve = parcel.readInt()!=0,
        subjectiveScore = parcel.readString(),
        parentQuesId = parcel.readInt(),
        routerSubjectivePg = parcel.readString()!!,
        subjectivePgStatus = parcel.readInt(),
        userScore = parcel.readString(),
        score = parcel.readString(),
        scoreAvg = parcel.readString(),
        scoreMax = parcel.readString(),
        result = parcel.readString(),
        subjectivePgScore = parcel.readInt(),
        ques = if (parcel.readInt() == 0) null else Ques.CREATOR.createFromParcel(parcel),
        ocrStatus = parcel.readInt(),
        ocrErrorDesc = parcel.readString()!!,
        errorReasonList = if(parcel.readInt() == 0){
            null
        } else {
            val size = parcel.readInt()
            ArrayList<ErrorReason>(size).apply {
                for (i in 0 until size) {
                    add(ErrorReason.CREATOR.createFromParcel(parcel))
                }
            }
        },
        isSaveErrorReason = if (parcel.readInt() == 0) null else parcel.readInt() != 0

    ) {

    }

    /**
     * Nested Option, Ques and ErrorReason objects are written with their own writeToParcel after a
     * presence flag, not with writeParcelable. The reader must therefore know each type, which the
     * constructor does through each type's CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(optionList == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(optionList!!.size)
            optionList!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(quesId)
        parcel.writeString(userSign)
        // writeStringList accepts null, so the image and excluded-option lists stay nullable
        // through the round trip.
        parcel.writeStringList(userSignImgList)
        parcel.writeStringList(localImgList)
        parcel.writeStringList(excludeSigns)
        parcel.writeString(sign)
        parcel.writeInt(totalIndex)
        parcel.writeInt(totalCount)
        parcel.writeInt(quesType)
        parcel.writeInt(paperIndex)
        parcel.writeInt(childIndex)
        parcel.writeInt(if (doubt) 1 else 0)
        parcel.writeInt(timeLong)
        parcel.writeString(timeLongName)
        parcel.writeString(accuracy)
        parcel.writeString(accuracyNum)
        parcel.writeString(errorLikelyOption)
        parcel.writeInt(if (foldResolve) 1 else 0)
        parcel.writeString(subjectiveScore)
        parcel.writeInt(parentQuesId)
        parcel.writeString(routerSubjectivePg)
        parcel.writeInt(subjectivePgStatus)
        parcel.writeString(userScore)
        parcel.writeString(score)
        parcel.writeString(scoreAvg)
        parcel.writeString(scoreMax)
        parcel.writeString(result)
        parcel.writeInt(subjectivePgScore)
        // The presence flag is written first so the constructor can decide whether to read a Ques
        // body.
        if(ques == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            ques.writeToParcel(parcel,flags)
        }

        parcel.writeInt(ocrStatus)
        parcel.writeString(ocrErrorDesc)
        // This uses the same layout as optionList: flag, size, then each ErrorReason inline.
        if(errorReasonList == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(errorReasonList.size)
            errorReasonList.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if(isSaveErrorReason == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(if (isSaveErrorReason) 1 else 0)
        }

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion object named CREATOR exposes the static CREATOR field that Android's Parcelable
     * mechanism looks up. newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<QuesAnswer> {
        override fun createFromParcel(parcel: Parcel): QuesAnswer {
            return QuesAnswer(parcel)
        }

        override fun newArray(size: Int): Array<QuesAnswer?> {
            return arrayOfNulls(size)
        }
    }

}
