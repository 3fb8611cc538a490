/*
 * Two StudyTime values, yesterday and lastWeek, share one rank-and-name shape; one StudyProgress
 * adds counts and ranks, beside two strings, all non-null.
 */
package com.elrelio.service_lib.api.bean

data class InsistRankingShare(

    val packageName: String,

    val yesterday: StudyTime,

    val lastWeek: StudyTime,

    val studyProgress: StudyProgress,

    val routeUrl: String,
) {
    data class StudyTime(

        val classRank: Int,

        val packageRank: Int,

        val timeLongName: String,
    )

    data class StudyProgress(

        val taskNumAll: Int,

        val taskNumFinish: Int,

        val packageRank: Int,

        val classRank: Int,
    )
}
