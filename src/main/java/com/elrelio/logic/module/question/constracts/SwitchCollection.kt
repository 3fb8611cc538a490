/*
 * When applied to a QuesExamView, passes the data of a collect response to its switchCollection.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CollectResp

internal class SwitchCollection(private val resp: ComResp<CollectResp>) : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.switchCollection(resp.data)
}
