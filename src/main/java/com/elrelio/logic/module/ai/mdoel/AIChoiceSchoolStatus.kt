/*
 * Plain Int status codes 0 through 7 for the school selection flow, from entering the school
 * library to matching both target score and school. Compare statuses by these constants. A value
 * outside 0..7 matches none of them.
 */
package com.elrelio.logic.module.ai.mdoel

object AIChoiceSchoolStatus {

    // 0：正在进院校库
    // 1：已入院校库
    // 2：正在匹配考试分数线
    // 3：已匹配考试分数线
    // 4：未匹配到考试分数线
    // 5：仅匹配到报考目标（意向院校）
    // 6：仅匹配到目标分数（考试分数线）
    // 7：已匹配到目标分数及目标院校

    const val STATUS_ENTERING = 0                           //正在进入院校库
    const val STATUS_ALREADY_ENTERED = 1                    //已入院校库
    const val STATUS_MATCHING = 2                           //正在匹配考试分数线
    const val STATUS_MATCH_SUCCESSFUL = 3                   //已匹配考试分数线
    const val STATUS_MATCH_FAILURE = 4                      //未匹配到考试分数线
    const val STATUS_ONLY_AIM_SCHOOL = 5                    //仅匹配到报考目标（意向院校）
    const val STATUS_ONLY_AIM_SCORE = 6                     //仅匹配到目标分数（考试分数线）
    const val STATUS_AIM_SCHOOL_AND_SCORE = 7               //已匹配到目标分数及目标院校
}
