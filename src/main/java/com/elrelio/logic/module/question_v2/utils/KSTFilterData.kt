/*
 * Gives access to a KnowSpecialTree held under the name data.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.service_lib.api.bean.KnowSpecialTree

interface KSTFilterData {
    val data: KnowSpecialTree
}
