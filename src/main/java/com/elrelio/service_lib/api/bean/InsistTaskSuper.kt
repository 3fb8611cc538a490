/*
 * Tags items for a multi-type adapter list, which reads itemType from MultiItemEntity, and adds a
 * settable fold state.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

interface InsistTaskSuper: MultiItemEntity {
    var fold: FoldState?
}
