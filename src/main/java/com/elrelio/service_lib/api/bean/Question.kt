/*
 * Tags each tree node, in place, with its nesting depth.
 */
package com.elrelio.service_lib.api.bean

fun List<KnowStatisTree>?.setItemType(type: Int = 1): List<KnowStatisTree> {
    if (null == this) {
        return arrayListOf()
    }
    this.forEach { knowStatisTree ->
        knowStatisTree.type = type
        // Children get type + 1, so roots are 1, children 2 and grandchildren 3.
        knowStatisTree.subList.setItemType(type = type + 1)
    }
    return this
}
