/*
 * Settings record whose four option lists are var, so they can be reassigned after construction
 * while the other fields stay fixed.
 */
package com.elrelio.service_lib.api.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

data class QuesSettingBean(
	val beginTime: Long?,
	val createTime: Any?,
	val creater: String?,
	var difficultyList: List<Difficulty>,
	val examCnt: Int,
	var examWayList: List<ExamWay>,
	val id: Int?,
	var knowSpecialFlagList: List<KnowSpecialFlag>,
	var paperStoreList: List<PaperStoreSetting>,
	val remark: String?,
	val subjectId: Int?,
	val updateTime: Any?,
	val updater: String?,
	val userid: Int?,
	val version: Int?
) {
	companion object {
		/**
		 * Distinct int tags, 0 and 1, which this class itself never reads.
		 */
		const val HEADER = 0
		const val BODY = 1
	}
}

/*
 * Extension functions on KnowSpecialTree keep a three-level checkbox tree consistent and flatten
 * it into a single list for display. A click toggles a node's choiceFlag and pushes the new value
 * down to its descendants. Its ancestors are then recomputed bottom-up as 1 (all children
 * checked), 0 (none checked) or 2 (some checked). Flattening places each node's children directly
 * after it.
 */

/**
 * function: - 点击第一级
 *
 */
fun KnowSpecialTree.clickFirstLevel() {
    // Any state other than 1, including partial 2, becomes checked; the new flag then overwrites
    // both lower levels so the whole subtree is uniform.
    choiceFlag = if (choiceFlag == 1) 0 else 1
    subList?.forEach {
        it.choiceFlag = choiceFlag
        it.subList?.forEach { thirdLevel ->
            thirdLevel.choiceFlag = choiceFlag
        }
    }
}

/**
 * function: - 点击第二级
 *
 */
fun KnowSpecialTree.clickSecondLevel(parent: KnowSpecialTree) {
    // Only the direct children take the new flag; the parent is recomputed afterwards because its
    // status depends on them.
    choiceFlag = if (choiceFlag == 1) 0 else 1
    subList?.forEach {
        it.choiceFlag = choiceFlag
    }
    parent.reverseStatus()
}

/**
 * function: - 点击第三级
 *
 */
fun KnowSpecialTree.clickThirdLevel(parent: KnowSpecialTree, grandParent: KnowSpecialTree) {
    choiceFlag = if (choiceFlag == 0) 1 else 0
    // The parent must be recomputed before grandParent, which reads the parent's updated flag.
    parent.reverseStatus()
    grandParent.reverseStatus()


}


/**
 *  根据子节点的选中状态更新自身状态：全选 1，全不选 0，部分选中 2
 */
private fun KnowSpecialTree.reverseStatus() {
    // An empty subList counts as all checked and yields 1; a null one matches neither case and
    // yields 2. Example: children with flags 1 and 0 give 2.
    val allChecked = subList?.all { item ->
        item.choiceFlag == 1
    } ?: false
    val noneChecked = subList?.all { item ->
        item.choiceFlag == 0
    } ?: false
    choiceFlag = when {
        allChecked -> 1
        noneChecked -> 0
        else -> 2
    }
}

/**
 *  展开第一级，并把其子节点平铺到列表中
 */
fun List<KnowSpecialTree>?.expandSubList(): MutableList<KnowSpecialTree> {
    val list = mutableListOf<KnowSpecialTree>()
    if (this == null) {
        return list
    }
    this.forEach {
        it.type = 0
        // Only one level is flattened; grandchildren are not added to the list.
        it.isExpanded = !it.subList.isNullOrEmpty()
        list.add(it)
        it.subList?.forEach { node ->
            node.type = 1
        }
        list.addAll(it.subList ?: mutableListOf())
    }
    return list
}

@JvmName("expandSubListOf")
fun expandSubList(list: List<KnowSpecialTree>?): MutableList<KnowSpecialTree> = list.expandSubList()


fun List<KnowSpecialTree>?.setItemType(type: Int = 0): List<KnowSpecialTree> {
    if (this == null) {
        return arrayListOf()
    }
    this.forEach {
        it.type = type
        // Each level gets one more than its parent: roots 0, children 1, grandchildren 2.
        it.subList.setItemType(type + 1)
    }
    return this.toMutableList()
}

fun List<KnowSpecialTree>.deepCopyTree(): MutableList<KnowSpecialTree> {
    val list = mutableListOf<KnowSpecialTree>()
    // The JSON round trip builds new node objects, so flag edits on the copy do not touch the
    // original tree.
    val oldStatus = GsonUtils.toJson(this)
    val copyData: List<KnowSpecialTree> =
        GsonUtils.fromJson(oldStatus, object : TypeToken<List<KnowSpecialTree>>() {}.type)
    restoreExpand(copyData, list)
    return list
}

private fun restoreExpand(
    source: List<KnowSpecialTree>,
    list: MutableList<KnowSpecialTree>
) {
    source.forEach {
        // A node equal to one already added is skipped; an expanded node's direct children follow
        // it, one level only.
        if (list.contains(it)) {
            return@forEach
        }
        list.add(it)
        if (it.isExpanded) {
            if (!it.subList.isNullOrEmpty()) {
                list.addAll(it.subList!!)
            }
        }
    }
}
