/*
 * Sets a rounded Material shape background from color resources, and syncs a ViewGroup's children
 * to a list unless its signature tag is unchanged.
 */
package com.elrelio.logic.sys.ext

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.elrelio.logic.R

@Deprecated("Please use com.elneren.common.drawable_ext")
fun View.roundedCorners(
    fillColor: Int,
    allCorner: Float,
    stroke: Float = 0f,
    strokeColor: Int? = null,
    topLeftCorner: Float = 0f,
    topRightCorner: Float = 0f,
    bottomRightCorner: Float = 0f,
    bottomLeftCorner: Float = 0f
) {
    // A corner whose own size is 0f takes allCorner, so no corner can be zero while allCorner is
    // non-zero.
    val shapeAppearanceModelBuilder = ShapeAppearanceModel.builder()
    shapeAppearanceModelBuilder.setAllCorners(RoundedCornerTreatment())
    shapeAppearanceModelBuilder.setTopLeftCornerSize(if (topLeftCorner == 0f) allCorner else topLeftCorner)
    shapeAppearanceModelBuilder.setTopRightCornerSize(if (topRightCorner == 0f) allCorner else topRightCorner)
    shapeAppearanceModelBuilder.setBottomRightCornerSize(if (bottomRightCorner == 0f) allCorner else bottomRightCorner)
    shapeAppearanceModelBuilder.setBottomLeftCornerSize(if (bottomLeftCorner == 0f) allCorner else bottomLeftCorner)

    val shapeAppearanceModel = shapeAppearanceModelBuilder.build()
    val shapeDrawable = MaterialShapeDrawable(shapeAppearanceModel)

    // Both colors are resource ids; a stroke is drawn only with a non-zero width and a stroke
    // color.
    shapeDrawable.setTint(ContextCompat.getColor(context, fillColor))
    if (stroke != 0f && strokeColor != null) {
        shapeDrawable.setPaintStyle(Paint.Style.FILL_AND_STROKE)
        shapeDrawable.strokeWidth = stroke
        shapeDrawable.strokeColor = ContextCompat.getColorStateList(context, strokeColor)
    }
    background = shapeDrawable
}

inline fun <T, reified V : View> ViewGroup.bindChildren(
    items: List<T>,
    signature: Any,
    create: (ViewGroup) -> V,
    bind: (V, T, Int) -> Unit
) {
    val oldSignature = getTag(R.id.tag_bound_signature)
    // An equal signature means the children are already bound and nothing is rebound, so callers
    // must change it when the items change.
    if (oldSignature == signature) {
        return
    }
    setTag(R.id.tag_bound_signature, signature)
    // Trims or pads at the end, e.g. 5 children and 3 items removes indices 4 then 3. Children of
    // the wrong type are then replaced in place before bind.
    while (childCount > items.size) {
        removeViewAt(childCount - 1)
    }
    while (childCount < items.size) {
        addView(create(this))
    }
    items.forEachIndexed { index, data ->
        if (getChildAt(index) !is V) {
            removeViewAt(index)
            addView(create(this), index)
        }
        bind(getChildAt(index) as V, data, index)
    }
}
