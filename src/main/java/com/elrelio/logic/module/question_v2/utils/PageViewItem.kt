package com.elrelio.logic.module.question_v2.utils

import android.view.View

/**
 * @param view 指定view，导出指定view的内容
 * @param pageNumber 图片在页面index，用于图片排序
 * @param startY view开始截图位置
 *
 */
data class PageViewItem(
    val view: View,
    val pageNumber: Int,
    val startY: Float = 0f,
    val startX: Float = 60f
)
