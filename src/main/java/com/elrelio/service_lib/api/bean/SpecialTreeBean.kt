/*
 * Holds one knowledge-special record with counts, ratios, study-degree figures, recommended
 * sections and AI analysis text, almost all of them nullable. Three derived flags read the mutable
 * analysisStatus, so changing that field in place changes what they report without building a new
 * object.
 */
package com.elrelio.service_lib.api.bean

/**
 * studyDegreeChange is the only non-null property, so it must always be given an Int, while every
 * other property accepts null.
 */
data class SpecialTreeBean(
    val beginTime: Long?,
    val choiceFlag: Int?,
    val collectCnt: Int?,
    val configExamCnt: Int?,
    val configQuesCnt: Int?,
    val createTime: String?,
    val creater: String?,
    val errorCnt: Int?,
    val examCnt: Int?,
    val finishRatio: Int?,
    val historyIdLast: Int?,   //最近一次记录id
    val id: Int?,
    val knowSpecialId: Int?,
    val knowSpecialName: String?,
    val knowSpecialParentId: Int?,
    val knowSpecialType: Int?,
    val knowSpecialTypeName: String?,
    val knowSpecialDifficultyName: String?,
    val lastDate: String?,
    val quesCnt: Int?,
    val recommendQues: RecommendQues?,
    val remark: String?,
    val rightCnt: Int?,
    val rightRatio: Int?,
    val rightRatioLast: Int?,  //上一次作答正确率
    val sortFlag: Int?,  //序号
    val specialAccuracy: String?,
    val specialAccuracyNum: Int?,
    val specialErrorCnt: Int?,
    val specialExamCnt: Int?,
    val specialQuesCnt: Int?,  //专项总题量
    val specialRightCnt: Int?,
    val studyDegree: Int?,   // 学习程度
    val studyDegreeAvg: Int?, //学习均值
    val studyDegreeChange: Int,//学习程度变化
    val studyDegreeIntro: String?,
    val studyDegreeMax: Int?,
    val recommendSection: List<Section>?, //推荐解析
    val subjectId: Int?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val studyDegreeStar: Int?,
    val knowDefine: String?,
    val knowAdvice: String?,
    val analysisAi: String?,
    val degreeTrendList: List<Trend>?,
    val upWay: UpWay?,  //提分方法
    val sectionList: List<Section>?,
    //AI是否刷新
    var analysisStatus: Int?,     // 0：不刷新；1：需要刷新；2：刷新中
    val studyDegreeSuggestName: String?
) {
    // A null analysisStatus, or any value other than 0, 1 or 2, makes all three flags false; for
    // example, 3 yields false, false, false.
    val analysisStatusNotRefresh: Boolean
        //AI 不刷新
        get() = analysisStatus == 0
    val analysisStatusNeedRefresh: Boolean
        //AI 需要刷新
        get() = analysisStatus == 1
    // These flags are declared in the class body, so equals, hashCode and copy ignore them.
    val analysisStatusLoading: Boolean
        //AI 刷新中
        get() = analysisStatus == 2
}
