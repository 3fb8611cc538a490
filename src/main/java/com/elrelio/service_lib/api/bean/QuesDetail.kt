/*
 * Carries one question's details and answer statistics as a Parcelable, so the question can pass
 * between Android components in a Parcel. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order, so the two methods must always
 * change together. Each nullable value is preceded by an int flag, 0 for null and 1 for present.
 * Each list of nested parcelables is preceded by its size.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * optionList, childList and knowSpecialNameList can be replaced after construction; the other
 * properties are fixed once the object is built.
 */
data class QuesDetail(
    val accuracy: String,//正确率
    val accuracyNum: Int,
    val errorLikelyOption: String,//易错答案
    val timeLong: Int,//建议耗时
    val analysis: String,
    val childQuesNum: Int,
    val content: String,
    val id: Int,
    val knowId: Int,
    var optionList: MutableList<Option>,
    val options: String, //选择题需要的选项
    val parentId: Int,
    val quesType: Int,//题目类型
    val quesTypeName: String,
    val score: Int,
    val sectionId: String,//sectionId
    val sign: String,
    val subject: String,
    val title: String,
    val paperName: String, //试卷名称
    val knowName: String, //知识点名称
    val userCollect: Boolean, //是否收藏(false 未收藏 true 已收藏)
    val userSign: String,
    val isRelaCourse: Boolean,//是否有相关课程(false 没有 true 有)
    val shareUrl: String,//分享连接
    val analysisVideo: QuesVideo?,//视频解析
    val splitQuesRouter: String?,//获取拆解题目
    val stepAnalysisList: List<QuesStepResolve>?, //步骤解析
    val quesSubTypeName:String?,//小题类型

    var childList: List<QuesChild> = arrayListOf(),//大题内含小题列表
    var knowSpecialNameList:List<String>?,//新的多知识点的问题
    val difficultyLevel: Int?,//题目难度
    val difficultyName:String?,//题目难度描述
    val scoreAvgName:String?,
    val scoreMaxName:String?,//题目满分
    val scoreName:String?,//加分说明
    val wordCntMin:Int?,//建议字数


    //错因列表
    val errorReasonList:List<ErrorReason>?
    ) : Parcelable {
    /**
     * Null and "" both give false, so this is true only when there is a non-empty splitQuesRouter.
     */
    fun canSplit():Boolean = !splitQuesRouter.isNullOrEmpty()

    /**
     * 赋值解析视频
     */
    fun setVideo(){
        // Gives every child the same analysisVideo reference, overwriting what it held, and sets
        // null when there is no video. An empty childList leaves nothing to change.
        for (childQ in childList){
            childQ.quesVideo = analysisVideo
        }
    }
    /**
     * 根据新的字段名称，转换显示的知识点名称
     */
    fun compatibleKnowName():List<String> {
        // Falls back to knowName when the new list is null or empty. With knowName "A" the result
        // is ["A"], and with knowName "" it is an empty list.
        if (knowSpecialNameList.isNullOrEmpty()) {
            val list = mutableListOf<String>()
            if (knowName.isNotEmpty()) {
                list.add(knowName)
            }
            return list
        }else{
            // Returns the stored list itself, not a copy.
            return knowSpecialNameList!!
        }
    }

    /**
     * Each write has a matching read at the same position in createFromParcel. Adding, removing or
     * reordering one without the matching change shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accuracy)
        parcel.writeInt(accuracyNum)
        parcel.writeString(errorLikelyOption)
        parcel.writeInt(timeLong)
        parcel.writeString(analysis)
        parcel.writeInt(childQuesNum)
        parcel.writeString(content)
        parcel.writeInt(id)
        parcel.writeInt(knowId)
        // The count comes first, so the reader knows how many Option entries follow inline.
        parcel.writeInt(optionList.size)
        for (q in optionList){
            q.writeToParcel(parcel, flags)
        }
        parcel.writeString(options)
        parcel.writeInt(parentId)
        parcel.writeInt(quesType)
        parcel.writeString(quesTypeName)
        parcel.writeInt(score)
        parcel.writeString(sectionId)
        parcel.writeString(sign)
        parcel.writeString(subject)
        parcel.writeString(title)
        parcel.writeString(paperName)
        parcel.writeString(knowName)
        // Booleans are stored as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (userCollect) 1 else 0)
        parcel.writeString(userSign)
        parcel.writeInt(if (isRelaCourse) 1 else 0)
        parcel.writeString(shareUrl)
        if (analysisVideo==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            analysisVideo.writeToParcel(parcel, flags)
        }
        // writeString accepts null, so this nullable string needs no separate flag.
        parcel.writeString(splitQuesRouter)
        // A null list writes only flag 0, while an empty list writes flag 1 then size 0. This
        // keeps null and empty distinct after a round trip.
        if (stepAnalysisList==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(stepAnalysisList.size)
            for (item in stepAnalysisList){
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(quesSubTypeName)

        // A null list is written as count -1, which createStringArrayList turns back into null.
        parcel.writeStringList(knowSpecialNameList)
        // A plain int cannot carry null, so the flag is needed. For example, level 3 is written as
        // 1 then 3.
        if (difficultyLevel==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(difficultyLevel)
        }
        parcel.writeString(difficultyName)
        parcel.writeString(scoreAvgName)
        parcel.writeString(scoreMaxName)
        parcel.writeString(scoreName)
        if (wordCntMin==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(wordCntMin)
        }
        if (errorReasonList==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(errorReasonList.size)
            for (item in errorReasonList){
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcel machinery looks up the creator under the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<QuesDetail> {
        override fun createFromParcel(parcel: Parcel): QuesDetail {
            // writeToParcel always writes these strings non-null, but a null in this position
            // would make !! throw NullPointerException.
            val accuracy = parcel.readString()!!
            val accuracyNum = parcel.readInt()
            val errorLikelyOption = parcel.readString()!!
            val timeLong = parcel.readInt()
            val analysis = parcel.readString()!!
            val childQuesNum = parcel.readInt()
            val content = parcel.readString()!!
            val id = parcel.readInt()
            val knowId = parcel.readInt()
            // A count of 0 yields an empty list.
            val qSize = parcel.readInt()
            val oList = mutableListOf<Option>()
            for (i in 0 until qSize){
                oList.add(Option.CREATOR.createFromParcel(parcel))
            }
            val options = parcel.readString()!!
            val parentId = parcel.readInt()
            val quesType = parcel.readInt()
            val quesTypeName = parcel.readString()!!
            val score = parcel.readInt()
            val sectionId = parcel.readString()!!
            val sign = parcel.readString()!!
            val subject = parcel.readString()!!
            val title = parcel.readString()!!
            val paperName = parcel.readString()!!
            val knowName = parcel.readString()!!
            val userCollect = parcel.readInt() != 0
            val userSign = parcel.readString()!!
            val isRelaCourse = parcel.readInt() != 0
            val shareUrl = parcel.readString()!!
            // Reads the flag first and reads the payload only when the flag is non-zero.
            val analysisVideo = if (parcel.readInt()==0) null else QuesVideo.CREATOR.createFromParcel(parcel)
            val splitQuesRouter = parcel.readString()
            val stepAnalysisList = if (parcel.readInt()==0) null else {
                val size = parcel.readInt()
                val list = mutableListOf<QuesStepResolve>()
                for (i in 0 until size){
                    list.add(parcelableCreator<QuesStepResolve>().createFromParcel(parcel))
                }
                list
            }
            val quesSubTypeName = parcel.readString()

            val knowSpecialNameList = parcel.createStringArrayList()
            val difficultyLevel = if (parcel.readInt()==0) null else parcel.readInt()
            val difficultyName = parcel.readString()
            val scoreAvgName = parcel.readString()
            val scoreMaxName = parcel.readString()
            val scoreName = parcel.readString()
            val wordCntMin = if (parcel.readInt()==0) null else parcel.readInt()
            val erList = if (parcel.readInt()==0) null else {
                val size = parcel.readInt()
                val list = mutableListOf<ErrorReason>()
                for (i in 0 until size){
                    list.add(ErrorReason.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // childList is not parcelled, so the rebuilt instance gets its default empty list. The
            // later fields are passed by name because childList sits between them and the
            // positional arguments.
            return QuesDetail(
                accuracy,accuracyNum,
                errorLikelyOption,timeLong,
                analysis, childQuesNum,content,
                id,knowId,oList,options,parentId,
                quesType, quesTypeName, score, sectionId, sign,
                subject, title, paperName,knowName, userCollect, userSign,
                isRelaCourse, shareUrl, analysisVideo, splitQuesRouter,
                stepAnalysisList, quesSubTypeName,
                knowSpecialNameList=knowSpecialNameList,
                difficultyLevel=difficultyLevel, difficultyName=difficultyName,
                scoreAvgName=scoreAvgName, scoreMaxName=scoreMaxName,
                scoreName=scoreName, wordCntMin=wordCntMin,
                errorReasonList=erList
            )
        }

        /**
         * Supplies the null-filled array that Parcel uses when reading arrays of this type.
         */
        override fun newArray(size: Int): Array<QuesDetail?> {
            return arrayOfNulls(size)
        }
    }
}
