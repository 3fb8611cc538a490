/*
 * Sends a UI effect that navigates to the paper's router path, passing the current store type.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun QuesBankProxyViewModel.jumpPage(paperDetail: PaperDetail) {
    viewModel.sendEffect(UIEffect.OnJumpPage(paperDetail.routerPath, quesStoreType, true))
}
