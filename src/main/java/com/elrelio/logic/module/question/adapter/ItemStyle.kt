/*
 * Holds four prebuilt shape drawables with the same light fill that differ only in corner
 * rounding, matching the single, plain, top and bottom-last cases named below.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.drawable.Drawable
import com.elneren.common.drawable_ext.ShapeBuilder

object ItemStyle {
    //单个 四角圆角8
    val thirdOnceStyle: Drawable = ShapeBuilder().apply {
        corner(8F)
        solid("#F9F9F9")
    }.build()

    //正常的 无圆角
    val thirdDefaultStyle: Drawable = ShapeBuilder().apply {
        corner(0F)
       solid("#F9F9F9")
    }.build()

    //top
    val thirdTopStyle: Drawable = ShapeBuilder().apply {
        corner(8F, 8F)
        solid("#F9F9F9")
    }.build()

    //bottom last
    val thirdBottomLastStyle: Drawable = ShapeBuilder().apply {
        corner(0F, 0F, 8F, 8F)
        solid("#F9F9F9")
    }.build()

}
