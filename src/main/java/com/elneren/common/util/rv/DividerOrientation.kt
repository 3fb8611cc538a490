package com.elneren.common.util.rv

/**
 * 分割线方向
 */
@Suppress("unused")
enum class DividerOrientation {
    /**
     * 水平分割线
     */
    VERTICAL,
    /**
     * 垂直分割线
     */
    HORIZONTAL,
    /**
     * 网格分割线
     */
    GRID
}
