/*
 * Holds one bubble tab's display texts, optional icon and a pass-through tag; only primaryText is
 * required.
 */
package com.elrelio.logic.module.ai.view

data class BubbleTabItem(
    val primaryText: String,               // 上面文案
    val secondaryText: String? = null,     // 下面文案（可选）
    val tag: Any? = null,                  // 透传业务字段
    val iconRes: Int? = null,              // 可选图标
    val shortText: String? = null          // 底部短文案（可选）
)
