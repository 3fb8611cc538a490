/*
 * Holds one question record, with its statistics, options, videos, analysis steps, error reasons
 * and nested child questions, and carries it between Android components as a Parcelable.
 * writeToParcel writes every field to a Parcel in a fixed order, and CREATOR.createFromParcel
 * reads the fields back in that same order, so the two methods must always change together.
 * Nullable values and lists are written with an int flag first: 0 means null, and 1 means the
 * value follows. compatibleKnowName picks which knowledge-point names to display.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * 历史错题信息实体类child
 */
data class QuesChild(
    val analysis: String?,//解析
    val accuracy: String,//正确率
    val accuracyNum: Int, //正确率
    val errorLikelyOption: String,//易错选项
    val timeLong: Int, //答题时长
    val quesChildList: MutableList<QuesChild>?,
    val childQuesNum: Int?,
    val content: String?,
    val id: Int,
    val knowId: Int?,
    val optionList: MutableList<Option>,
    val options: String?,
    val parentId: Int,
    val parentType: Int,
    val quesType: Int,
    val score: Int?,
    val sectionId: Int?,
    val sign: String?,
    val subject: Int?,
    val title: String?,
    val paperName: String?,
    val knowName: String?,
    val userCollect: Boolean?,
    val userSign: String?,
    val splitQuesRouter: String?,//存在拆题路由，表示可以拆除
    var foldResolve: Boolean = false,//收起解析
    var quesVideo: QuesVideo? = null,//题目视频
    var analysisVideo: QuesVideo? = null,//视频解析
    val stepAnalysisList: List<QuesStepResolve>?,//解析步骤
    val quesSubTypeName: String?,//问题子类名称
    var knowSpecialNameList: MutableList<String>?,//用于特殊学科的知识点呈现
    val errorReasonList: MutableList<ErrorReason>?//错误原因

) : Parcelable {
    /**
     * Returns 0 because the contents hold no special objects such as file descriptors.
     */
    override fun describeContents() = 0


    /**
     * 是否能拆分缺回空值
     */
    fun canSplit() = splitQuesRouter?.isNotBlank()


    /**
     * Returns knowSpecialNameList itself when it has entries, so changes to the result also change
     * the field. Otherwise it builds a new list from knowName. For example, an empty special list
     * with knowName "A" gives ["A"], and a null or empty knowName gives [].
     */
    fun compatibleKnowName(): MutableList<String> {
        //知识点特殊学科展示用
        if (knowSpecialNameList.isNullOrEmpty()) {
            return when {
                knowName.isNullOrEmpty() -> {
                    arrayListOf()
                }
                else -> {
                    arrayListOf(knowName)
                }
            }
        }
        // This cannot be null here, because the check above has already returned for null or empty
        // lists.
        return knowSpecialNameList!!
    }

    /**
     * Every value is written in exactly the order createFromParcel reads it. Inserting, removing
     * or reordering one write shifts every later read and corrupts the rebuilt object.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        writeString(analysis)
        writeString(accuracy)
        writeInt(accuracyNum)
        writeString(errorLikelyOption)
        writeInt(timeLong)
        // A list is written as a flag, then its size, then each element. For example, two children
        // write 1, 2, and then each child's full record.
        if (quesChildList == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(quesChildList.size)
            // Each child is written recursively with this same method, so nested children are
            // written to any depth.
            quesChildList.forEach { it.writeToParcel(this, flags) }
        }
        if (childQuesNum == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(childQuesNum)
        }
        writeString(content)
        writeInt(id)
        if (knowId == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(knowId)
        }
        // optionList is non-nullable, so only its size and its elements are written, with no null
        // flag.
        writeInt(optionList.size)
        optionList.forEach { it.writeToParcel(this, flags) }
        writeString(options)
        writeInt(parentId)
        writeInt(parentType)
        writeInt(quesType)
        if (score == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(score)
        }
        if (sectionId == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(sectionId)
        }
        writeString(sign)
        if (subject == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(subject)
        }
        writeString(title)
        writeString(paperName)
        writeString(knowName)
        // The nullable Boolean takes up to two ints: null writes 0, false writes 1 then 0, and
        // true writes 1 then 1.
        if (userCollect == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(if (userCollect) 1 else 0)
        }
        writeString(userSign)
        writeString(splitQuesRouter)
        writeInt(if (foldResolve) 1 else 0)
        if (quesVideo == null)
            writeInt(0)
        else {
            writeInt(1)
            // quesVideo is a var property, so it is not smart-cast after the null check and needs
            // the !! operator.
            quesVideo!!.writeToParcel(this, flags)
        }
        if (analysisVideo == null)
            writeInt(0)
        else {
            writeInt(1)
            analysisVideo!!.writeToParcel(this, flags)
        }
        if (stepAnalysisList == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(stepAnalysisList.size)
            stepAnalysisList.forEach { it.writeToParcel(this, flags) }
        }
        writeString(quesSubTypeName)
        // writeStringList records null itself, so this list has no separate flag, and
        // createStringArrayList reads it back.
        writeStringList(knowSpecialNameList)
        if (errorReasonList == null)
            writeInt(0)
        else {
            writeInt(1)
            writeInt(errorReasonList.size)
            errorReasonList.forEach { it.writeToParcel(this, flags) }
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuesChild> = object : Parcelable.Creator<QuesChild> {
            override fun newArray(size: Int): Array<QuesChild?> = arrayOfNulls(size)
            // Reads the fields in the same order writeToParcel wrote them. Each readInt inside a
            // when condition consumes a null flag before the value is read.
            override fun createFromParcel(parcel: Parcel): QuesChild = with(parcel) {
                val analysis = readString()
                // accuracy and errorLikelyOption are non-nullable, so the !! operator throws if
                // the parcel holds null for either of them.
                val accuracy = readString()!!
                val accuracyNum = readInt()
                val errorLikelyOption = readString()!!
                val timeLong = readInt()
                val quesChildList = when {
                    readInt() == 0 -> null
                    else -> arrayListOf<QuesChild>().apply {
                        // The range end calls readInt once, which consumes the element count
                        // before the loop reads the elements.
                        for (i in 0 until readInt())
                            // this@with is the parcel, so each nested read continues from the
                            // current position in the stream.
                            add(createFromParcel(this@with))
                    }
                }
                val childQuesNum = when {
                    readInt() == 0 -> null
                    else -> readInt()
                }
                val content = readString()
                val id = readInt()
                val knowId = when {
                    readInt() == 0 -> null
                    else -> readInt()
                }
                // There is no null flag here, which matches the write side, where optionList is
                // written with only its size.
                val optionList = arrayListOf<Option>().apply {
                    for (i in 0 until readInt())
                        add(Option.CREATOR.createFromParcel(this@with))
                }
                val options = readString()
                val parentId = readInt()
                val parentType = readInt()
                val quesType = readInt()
                val score = when {
                    readInt() == 0 -> null
                    else -> readInt()
                }
                val sectionId = when {
                    readInt() == 0 -> null
                    else -> readInt()
                }
                val sign = readString()
                val subject = when {
                    readInt() == 0 -> null
                    else -> readInt()
                }
                val title = readString()
                val paperName = readString()
                val knowName = readString()
                val userCollect = when {
                    readInt() == 0 -> null
                    else -> readInt() != 0
                }
                val userSign = readString()
                val splitQuesRouter = readString()
                val foldResolve = readInt() != 0
                val quesVideo = when {
                    readInt() == 0 -> null
                    else -> QuesVideo.CREATOR.createFromParcel(this@with)
                }
                val analysisVideo = when {
                    readInt() == 0 -> null
                    else -> QuesVideo.CREATOR.createFromParcel(this@with)
                }
                val stepAnalysisList = when {
                    readInt() == 0 -> null
                    else -> arrayListOf<QuesStepResolve>().apply {
                        for (i in 0 until readInt())
                            add(parcelableCreator<QuesStepResolve>().createFromParcel(this@with))
                    }
                }
                val quesSubTypeName = readString()
                val knowSpecialNameList = createStringArrayList()
                val errorReasonList = when {
                    readInt() == 0 -> null
                    else -> arrayListOf<ErrorReason>().apply {
                        for (i in 0 until readInt())
                            add(ErrorReason.CREATOR.createFromParcel(this@with))
                    }
                }
                // The arguments are passed by position, so they must follow the order of the
                // constructor parameters. foldResolve, quesVideo and analysisVideo take their
                // parcelled values instead of their defaults.
                QuesChild(
                    analysis, accuracy,  accuracyNum ,  errorLikelyOption,  timeLong, quesChildList, childQuesNum, content, id, knowId, optionList, options, parentId, parentType, quesType,
                    score, sectionId, sign, subject, title, paperName, knowName, userCollect, userSign, splitQuesRouter, foldResolve, quesVideo, analysisVideo,
                    stepAnalysisList, quesSubTypeName, knowSpecialNameList, errorReasonList
                )
            }
        }
    }
}
