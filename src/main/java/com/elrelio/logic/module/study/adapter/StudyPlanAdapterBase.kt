/*
 * Provides the shared base for the plan list implementations: prebuilt button backgrounds,
 * TextView and View styling helpers, and a registry of item types with their layouts. Subclasses
 * fill that registry with addItemType while they are being built. StudyPlanAdapterV2 then reads it
 * to register layouts, and it hands binding and clicks to convert, onClickItem and
 * onClickChildItem. expandedItemClick lets a row expand or collapse itself in the host adapter and
 * report the change through callBack.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elrelio.logic.R

abstract class StudyPlanAdapterBase<T : MultiItemEntity, K : BaseViewHolder>(var callBack: StudyPlanAdapterCallBack? = null) {

    private var data: List<T> = emptyList()
    /**
     * Holds (item type, layout resource id) pairs in the order they were added; the host reads
     * this once, right after construction, so types added later are never registered.
     */
    val itemType: MutableList<Pair<Int, Int>> = mutableListOf()


    /**
     * Each drawable is built once per instance and the same object is set as the background of
     * every view that uses it.
     */
    protected val btnComplete: Drawable =
        ShapeBuilder().apply {
            solid(R.color.colorWhite)
            stroke("#DDDDDD", 0.5f)
            corner(30.dp, true)
        }.build()

    protected val btnGoComplete: Drawable =
        ShapeBuilder().apply {
            solid("#1A2066FF")
            stroke("#B2CAFF", 0.5f)
            corner(30f)
        }.build()

    protected val btnGoCompleteDisabled: Drawable =
        ShapeBuilder().apply {
            solid("#FFF2F3F5")
            stroke("#DDDDDD", 0.5f)
            corner(30f)
        }.build()
    fun TextView.setGoCompleteStyle() {
        background = btnGoComplete
        setTextColor(context.color(R.color.colorTheme))
    }
    /**
     * Shows a finished state by using the disabled go-complete background together with the
     * secondary text colour.
     */
    fun TextView.setCompleteStyle(){
        background = btnGoCompleteDisabled
        setTextColor(context.color(R.color.mba_three_text_color))
    }

    abstract fun isMajor(): Boolean

    protected fun addItemType(type: Int, layoutResId: Int) {
        itemType.add(Pair(type, layoutResId))
    }

    abstract fun convert(helper: BaseViewHolder, item: MultiItemEntity)

    abstract fun onClickItem(view: View?, position: Int, adapterEntity: MultiItemEntity)

    abstract fun onClickChildItem(view: View?, position: Int, adapterEntity: MultiItemEntity)

    companion object {
        // Builds a new drawable on every call, rounding two corners with radius 20 in the order
        // that corner takes them.
        private fun fetchLeftLine(color: String): Drawable {
            return ShapeBuilder().apply {
                solid(color)
                corner(0f, 20f, 0f, 20f)
            }.build()
        }
    }


    protected fun View.setItemColorFlag(color: String) {
        // An empty colour string falls back to the default colour rather than reaching the shape
        // builder.
        background = fetchLeftLine(color.ifEmpty { "#2066FF" })
    }

    /**
     * isExpanded and planId are captured at bind time, but the position is read at click time so
     * it matches the row's current place; the cast needs the bound adapter to be a
     * BaseMultiItemQuickAdapter, and the callback gets the toggled state.
     */
    protected fun K.expandedItemClick(isExpanded: Boolean, planId: String) {
        this.itemView.setOnClickListener {
            val position = this.bindingAdapterPosition
            if (isExpanded) {
                (this.bindingAdapter as BaseMultiItemQuickAdapter<*, *>).collapse(position, false)
            } else {
                (this.bindingAdapter as BaseMultiItemQuickAdapter<*, *>).expand(position, false)
            }
            callBack?.onExpandedClick(planId, !isExpanded)
        }
    }
}
