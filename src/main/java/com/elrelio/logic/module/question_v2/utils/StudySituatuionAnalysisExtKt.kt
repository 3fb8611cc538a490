/*
 * Holds item-type constants and maps a nullable PredictScoreItem to an ESEntity. When the item is
 * null, the score is -1, the change is 0 and the presence flag is false.
 */
@file:JvmName("StudySituatuionAnalysisExtKt")

package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import com.elrelio.service_lib.api.bean.PredictScoreItem

fun StudySituationAnalysisActivity.createVpAdapter(vararg fragmentModels: Int) {

}

const val ITEM_TYPE_ESK_CHILD = 2

const val ITEM_TYPE_ESK_PARENT = 1

fun PredictScoreItem?.getScore() = ESEntity(
    this?.subject,
    this?.predictScore ?: -1,
    this?.changeScore ?: 0,
    this != null
)
