/*
 * Enumerates three geometric shape kinds, and ordinals follow declaration order with RECTANGLE as
 * 0.
 */
package com.elneren.common.drawable_ext

enum class Shape {
    RECTANGLE, OVAL, LINE
}
