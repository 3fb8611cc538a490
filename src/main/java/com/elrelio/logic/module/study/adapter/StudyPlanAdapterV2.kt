/*
 * Merges three plan implementations into one multi-type RecyclerView adapter. As each one is built
 * it copies its item types and layouts into this adapter. Every bind goes to all three convert
 * methods. Clicks go to exactly one of them, chosen by PlanDataModel's type checks.
 */
package com.elrelio.logic.module.study.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.module.study.PlanDataModel

class StudyPlanAdapterV2(callBack: StudyPlanAdapterCallBack) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null),
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {
    /**
     * The property initializers run in declaration order before init, so all three sets of layouts
     * are registered before any data or listener is set.
     */
    private val majorPlanAdapterImpl =
        MajorPlanAdapterImpl(callBack).also { impl -> impl.itemType.forEach { addItemType(it.first, it.second) } }
    private val minorPlanAdapterImpl =
        MinorPlanAdapterImpl(callBack).also { impl -> impl.itemType.forEach { addItemType(it.first, it.second) } }
    private val lessonPlanAdapterImpl =
        LessonPlanAdapterImpl(callBack).also { impl -> impl.itemType.forEach { addItemType(it.first, it.second) } }

    init {
        setOnItemChildClickListener(this)
        setOnItemClickListener(this)
    }

    /**
     * All three implementations receive every item, so each convert must leave alone the item
     * types it does not own.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity?) {
        if (item == null) return
        majorPlanAdapterImpl.convert(holder, item)
        minorPlanAdapterImpl.convert(holder, item)
        lessonPlanAdapterImpl.convert(holder, item)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // getItem gives null for a position outside the data, so a click on a stale position is
        // dropped.
        val adapterEntity = getItem(position) ?: return
        // The lesson check runs before the major check, and any type that matches neither, unknown
        // ones included, goes to the minor implementation.
        when {
            PlanDataModel.typeOfLesson(adapterEntity.itemType) -> lessonPlanAdapterImpl.onClickChildItem(
                view,
                position,
                adapterEntity
            )
            PlanDataModel.typeOfMajor(adapterEntity.itemType) -> majorPlanAdapterImpl.onClickChildItem(view, position, adapterEntity)
            else -> minorPlanAdapterImpl.onClickChildItem(view, position, adapterEntity)
        }
    }

    /**
     * Uses the same lesson, major, otherwise-minor routing as onItemChildClick, so a row's taps
     * and child taps always reach the same implementation.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val adapterEntity = getItem(position) ?: return
        when {
            PlanDataModel.typeOfLesson(adapterEntity.itemType) -> lessonPlanAdapterImpl.onClickItem(
                view,
                position,
                adapterEntity
            )
            PlanDataModel.typeOfMajor(adapterEntity.itemType) -> majorPlanAdapterImpl.onClickItem(view, position, adapterEntity)
            else -> minorPlanAdapterImpl.onClickItem(view, position, adapterEntity)
        }
    }

}
