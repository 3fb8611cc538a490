/*
 * Flattens the bean into one list for a multi-type adapter. Each section that is present adds a
 * title row, then its items with first and last flags set for styling. Daily practice items are
 * capped at five, and the title's more button shows only when there are more than five. All
 * training items are added.
 */
@file:JvmName("StudyToolBeanKt")

package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

fun StudyToolBean.covertAdapterBean(): List<MultiItemEntity> {
    val data = mutableListOf<MultiItemEntity>()

    discoverLearn?.run {
        val realData = this.dailyPracticeList
        data.add(StudyToolTitle(
                this.name,
                StudyToolBean.STUDY_TOOL_KEEP_LEARN,
                (realData?.size ?: 0) > 5,
                this.dailyPracticeList ?: emptyList<DailyPractice>()
        ))

        realData?.let { itemList ->
            val lastIndex = if (itemList.size > 5) 4 else itemList.size - 1

            val iterator = itemList.withIndex().iterator()
            while (iterator.hasNext()) {
                val (index, item) = iterator.next()
                if (index < 5) {
                    with(item) {
                        // The flags are written onto the list's own item objects, so the source
                        // list is changed too.
                        this.isFirst = index == 0
                        this.isLast = lastIndex == index
                    }
                    data.add(item)
                }
            }

        }
    }

    training?.run {
        val realData = this.trainingList
        data.add(StudyToolTitle(
                this.name,
                StudyToolBean.STUDY_TOOL_CLOCK_TRAIN,
                false,
                this.trainingList ?: emptyList<TrainingX>()
        ))

        realData?.let { itemList ->
            val iterator = itemList.withIndex().iterator()
            while (iterator.hasNext()) {
                val (index, item) = iterator.next()
                with(item) {
                    this.isFirst = index == 0
                    this.isLast = itemList.size - 1 == index
                }

                data.add(item)
            }
        }
    }

    return data
}
