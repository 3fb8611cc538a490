/*
 * Callback that receives QuestionModel lists, with separate methods for page results and
 * child-page results.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.model.QuestionModel

interface QuesBankProxyCallBack {
    fun onPageSuccess(models: List<QuestionModel>)
    fun onChildPageSuccess(models: List<QuestionModel>)
}
