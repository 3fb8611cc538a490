/*
 * Pairs each grid layout with its integer style code, from -2 up to 4.
 */
package com.elrelio.logic.module.ai.mdoel

enum class FlexLayoutType(val style: Int) {
    GRID_SPECIAL_SET_TARGET_SCORE(-2),
    GRID_SPECIAL(-1),
    GRID_WRAP(0),
    GRID_COLUMN_1(1),
    GRID_COLUMN_2(2),
    GRID_COLUMN_3(3),
    GRID_COLUMN_4(4),
}
