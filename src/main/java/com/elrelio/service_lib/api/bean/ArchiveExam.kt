/*
 * Mutable value holder with per-subject attendance flags, integer scores and text fields, plus a
 * total.
 */
package com.elrelio.service_lib.api.bean

/**
 * All properties are constructor vars, so reassigning one changes the equals and hashCode results.
 */
data class ArchiveExam(
    var attend: Boolean,
    var attendEnglish: Boolean,
    var attendSynthesis: Boolean,
    var attendLogic: Boolean,
    var attendMath: Boolean,
    var englishAppraise: String,
    var englishScore: Int,
    var englishScoreName: String,
    var logicAppraise: String,
    var mathAppraise: String,
    var routerPath: String,
    var scoreTotal: Int,
    var scoreTotalName:String,
    var synthesisScore: Int,
    var synthesisScoreName: String,
    var mathScore: Int,
    var mathScoreName: String,
    var logicScore: Int,
    var logicScoreName: String
)
