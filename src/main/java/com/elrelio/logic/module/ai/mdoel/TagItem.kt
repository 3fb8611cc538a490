/*
 * isSelected is a var, so selection can change without copying the item.
 */
package com.elrelio.logic.module.ai.mdoel

data class TagItem(
    val id: Int,
    val text: String,
    val type: Int,
    var isSelected: Boolean = false
)
