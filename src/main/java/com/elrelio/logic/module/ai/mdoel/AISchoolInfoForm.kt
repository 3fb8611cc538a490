/*
 * School form items as AIContent, with a mutable canEdit flag.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.SchoolFormItem

data class AISchoolInfoForm(
    var canEdit: Boolean,
    val infoList: List<SchoolFormItem>
) : AIContent
