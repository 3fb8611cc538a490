/*
 * Looks up a word and shows a translation popup, or a toast when the lookup fails or returns no
 * TranslateBean.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.service_lib.api.bean.TranslateBean

internal suspend fun QuesBankProxyViewModel.onTranslateFlow(word: String, quesId: Int) {
    var isEmptyTranslate = true
    when (val result = presenter.translate(word)) {
        is SyncResult.Data<*> -> {
            (result.data as? TranslateBean)?.let {
                isEmptyTranslate = false
                // A bean with a null or empty list still opens the popup, with the empty flag set,
                // and no toast is shown.
                viewModel.sendEffect(UIEffect.OnShowTranslatePopup(quesId, it.list.isNullOrEmpty(), it))
            }
        }

        else -> {}
    }

    if (isEmptyTranslate) {
        toastShort(R.string.ques_not_translate)
    }
}
