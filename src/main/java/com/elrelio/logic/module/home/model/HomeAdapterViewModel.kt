/*
 * Keeps the ordered list of home rows behind a list adapter's itemCount, getItemViewType and item
 * lookup, and reports every change to the OnNoticeAdapterChange callback so the adapter mirrors
 * `data` index for index. Course labels come in through handleDiffusionData and other values
 * through handleCollectionData. Both wrap their values as HomeAdapterItem and pass them to
 * appendItemData, which places SortType rows by their sort slot and other rows by type lookup.
 * Every mutation goes through insertItem, removeItem or updateItem, which change `data` first and
 * then fire the matching callback.
 */
package com.elrelio.logic.module.home.model

import com.elneren.common.ext.isNotNull
import com.elrelio.common.res.constant.CourseLayoutStyle
import com.elrelio.logic.module.course.adapter.course_adapter.utils.TimerCounter
import com.elrelio.service_lib.api.bean.CourseChildLabel
import java.util.concurrent.ConcurrentHashMap

/**
 * @desc： 数据操作 与 AdapterViewModel
 */
internal class HomeAdapterViewModel(
    private val onAdapter: OnNoticeAdapterChange
) {

    /**
     * Rows in display order; every position passed to OnNoticeAdapterChange is an index into this
     * list.
     */
    private val data = ArrayList<HomeAdapterItem<*>>()
    private val cacheMap = ConcurrentHashMap<Int, HomeAdapterItem<*>>()
    /**
     * Shared countdown driver that every card row built by handleDiffusionData registers with.
     */
    private var timerCounter: TimerCounter? = TimerCounter()

    val itemCount get() = data.size
    fun getItemViewType(position: Int): Int {
        return data[position].viewItemType.type
    }

    fun getAdapterItem(position: Int): HomeAdapterItem<*> {
        return data[position]
    }

    fun handleDiffusionData(list: List<CourseChildLabel>?) {

        // Keeps a label when it has cards and a positive showCnt, or when its capsule is non-null,
        // because && binds tighter than ||; only LEFT_IMG labels are then expanded into rows.
        list?.filter { item ->
            return@filter item.cardList.isNotEmpty() && item.showCnt > 0 || item.capsule.isNotNull()
        }?.forEach { child ->
            if (child.styleType == CourseLayoutStyle.LEFT_IMG.type) {
                formatChildByStyleType(StyleType.LeftImage(child.id), child, timerCounter)
            }
        }
    }

    /**
     * Wraps any value as a row whose firstItem and lastItem are always false, and places it
     * according to dataType.
     */
    fun <E> handleCollectionData(
        dataType: ViewItemType,
        data: E,
    ) {
        val convert = object : HomeAdapterItem<E> {
            override val viewItemType: ViewItemType
                get() = dataType
            override val item: E?
                get() = data
            override val firstItem: Boolean
                get() = false
            override val lastItem: Boolean
                get() = false
        }
        appendItemData(convert)
    }

    private fun formatChildByStyleType(
        styleType: StyleType,
        childLabel: CourseChildLabel,
        timerCounter: TimerCounter?,
    ) {
        // Each label starts with a CardTitle header keyed by its id, appended before its cards.
        val fixedType = fetchFixedType(childLabel.id)
        appendItemData(convert(childLabel,fixedType))
        childLabel.cardList.forEachIndexed { index, item ->
            if (index < childLabel.showCnt) {
                // At most showCnt cards are shown, so the last flag falls on index min(showCnt,
                // cards) - 1: showCnt 3 with 5 cards marks index 2, and with 2 cards marks index
                // 1.
                val last = if (childLabel.cardList.size >= childLabel.showCnt) {
                    index == childLabel.showCnt - 1
                } else {
                    index == childLabel.cardList.size - 1
                }
                val convert = convert(
                    item,
                    styleType,
                    item.countdownTime, index == 0, last
                )
                timerCounter?.let {
                    convert.registerCountDown(it)
                }
                appendItemData(convert)
            }
        }
    }

    /***
     * 数据添加
     */
    @Suppress("UNCHECKED_CAST")
    private fun <E> appendItemData(item: HomeAdapterItem<E>) {
        with(item.viewItemType) {
            when (this) {
                is SortType -> {
                    sortAppendItem(item)
                }

                else -> {
                    var foundIndex = indexOfType(this@with.type)
                    if (foundIndex != -1) {
                        item.item ?: also {
                            removeItem(foundIndex)
                            return
                        }
                        if (!item.isDiff(data[foundIndex].item as E)) {
                            updateItem(foundIndex, item)
                        }
                    }
                    // If no row of this type is present yet, a StyleType row goes right after its
                    // matching header, but only when that header exists; any other type is
                    // appended at the end.
                    if (foundIndex == (-1)) {
                        if (this is StyleType) {
                            val index = indexOfFixedId(fixedId)
                            if (index != -1 && index < data.size) {
                                insertItem(index + 1, item)
                            }
                        } else {
                            insertItem(data.size, item)
                        }
                    }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <E> sortAppendItem(
        item: HomeAdapterItem<E>,
    ) {
        with(item.viewItemType) {
            this@with as SortType
            var foundIndex = indexOfType(this@with.type)
            if (foundIndex != -1) {
                item.item ?: also {
                    removeItem(foundIndex)
                    return
                }
                if (!item.isDiff(data[foundIndex].item as E)) {
                    updateItem(foundIndex, item)
                }
            }
            if (foundIndex == (-1)) {
                // A SortType row goes to its sort slot when that slot lies inside the list, e.g.
                // NewerZone at index 1 in a list of 4 rows.
                val index = if (foundIndex != this@with.sort) {
                    if (this@with.sort < data.size) {
                        this@with.sort
                    } else {
                        var size = data.size
                        // The scan runs down from the end and stops at the first SortType hit,
                        // so it ends one past the last SortType row, or stays data.size if there
                        // is none: for [X, TopFixed], size becomes 2.
                        for (index in data.size - 1 downTo 0) {
                            if (data[index].viewItemType is SortType) {
                                size = (index + 1)
                                break
                            }
                        }
                        size
                    }
                } else {
                    foundIndex
                }
                insertItem(index, item)
            }
        }
    }

    private fun indexOfFixedId(id: Int): Int {
        data.forEachIndexed { index, item ->
            (item.viewItemType as? FixedType)?.run {
                if (fixedId == id) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Matches on the int type only, so all LeftImage rows look alike whatever their id, and the
     * first one wins.
     */
    private fun indexOfType(itemType: Int): Int {
        data.forEachIndexed { index, item ->
            if (item.viewItemType.type == itemType) {
                return index
            }
        }
        return -1
    }

    private fun <E> insertItem(
        index: Int,
        item: HomeAdapterItem<E>,
    ) {
        // Clamps the target into 0..data.size so that add never throws for an out-of-range index.
        val position = when {
            index < 0 -> 0
            index > data.size -> data.size
            else -> index
        }
        data.add(position, item)
        onAdapter.onItemInserted(index)
    }

    private fun removeItem(index: Int) {
        if (index >= 0 && index < data.size) {
            data.removeAt(index)
            onAdapter.onItemRemoved(index)
        }
    }

    /**
     * Walks backward so that removing a row does not shift the indices still to be checked.
     */
    private fun removeByType(vararg type: Int) {
        for (index in data.size - 1 downTo 0) {
            if (type.contains(data[index].viewItemType.type)) {
                removeItem(index)
            }
        }
    }

    /**
     * Replaces the row in place and reports a change; out-of-range indices are ignored, as in
     * removeItem.
     */
    private fun <E> updateItem(index: Int, item: HomeAdapterItem<E>) {
        if (index >= 0 && index < data.size) {
            data[index] = item
            onAdapter.onItemChanged(index)
        }
    }

}
