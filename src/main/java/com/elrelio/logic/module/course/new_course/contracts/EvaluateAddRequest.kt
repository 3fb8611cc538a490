/*
 * Posts an EvaluateModel of label, score and playSection's id, using 0 when the section or its id
 * is null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.EvaluateModel
import com.elrelio.service_lib.client.ApiClient

suspend fun evaluateAddRequest(label: String, score: Int, presenter: CoursePlayerPresenter) =
        EvaluateModel(label, score, presenter.playSection?.id ?: 0).run { ApiClient.retrofit().evaluateAdd(this) }
