/*
 * Keeps school filter state in file-level collections shared by every caller. The init functions
 * load server parameters into flat entity lists, entity toggles record selections in per-type
 * lists, and fetchRequestSchoolData turns those selections into a request parameter.
 * tryResetSelectFilter must be followed by either tryResetRollbackSelectFilter or confirmReset,
 * which restore or drop the snapshot it keeps.
 */
package com.elrelio.logic.module.discover.constracts

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.FilterCodeParam
import com.elrelio.service_lib.api.bean.FilterTypeParam
import com.elrelio.service_lib.api.bean.QuickFilterParam
import com.elrelio.service_lib.api.bean.SchoolFilterParam

/**
 * Maps each group type to its index in the parameter's typeList, not to its position in the
 * flattened schoolFilterList.
 */
internal val itemTypeInt = HashMap<String, Int>()
private val schoolFilterList = ArrayList<SchoolFilterEntity>()
private val quickFilterList= ArrayList<SchoolFilterEntity>()
/**
 * Selected entities grouped by entity type; findCheckSet creates each list lazily and every entity
 * of one type shares it.
 */
private var checkFilterSet = HashMap<String, MutableList<SchoolFilterEntity>>()
private var onceFilterCheckSet = mutableListOf<SchoolFilterEntity>()
private val onRefresh = mutableListOf<() -> Unit>()
const val SCHOOL_FILTER_TYPE_SCHOOL_REGION = "school_region"
const val SCHOOL_FILTER_TYPE_REGION = "region"

/**
 * Each header is followed by its items, so groups A (items a1, a2) and B (none) give A, a1, a2, B
 * with itemTypeInt A→0, B→1; existing selections are not cleared.
 */
fun SchoolFilter.initSchoolFilter(
    filterParam: SchoolFilterParam
) {
    schoolFilterList.clear()
    itemTypeInt.clear()
    filterParam.typeList.forEachIndexed { index, filterTypeParam ->
        itemTypeInt[filterTypeParam.type] = index
        schoolFilterList.add(SchoolFilterEntity(true, filterTypeParam.type, filterTypeParam.showName))
        filterTypeParam.list.forEach { typeParam ->
            schoolFilterList.add(SchoolFilterEntity(false, typeParam.type, typeParam.showName, typeParam.code))
        }
    }
}

fun SchoolFilter.initSchoolQuickFilter(
    filterQuickParam: QuickFilterParam
) {
    quickFilterList.clear()

    filterQuickParam.paramList.forEach {
        quickFilterList.add(
            SchoolFilterEntity(
                false,
                it.type,
                it.showName,
                it.code
            )
        )
    }

    filterQuickParam.typeList.forEach {
        quickFilterList.add(
            SchoolFilterEntity(
                true,
                it.type,
                it.showName
            )
        )
    }
}


fun SchoolFilter.fetchItemTypeInt(): HashMap<String, Int> = itemTypeInt

internal fun SchoolFilterEntity.findCheckSet(): MutableList<SchoolFilterEntity> {
    if (checkFilterSet[type] == null) {
        checkFilterSet[type] = mutableListOf()
    }
    return checkFilterSet[type]!!
}

fun SchoolFilter.fetchFilterCatalogLabels(): MutableList<SchoolFilterEntity> =
    schoolFilterList.filter { it.isHeader }.toMutableList()

fun SchoolFilter.fetchFilterList(): MutableList<SchoolFilterEntity> = schoolFilterList


fun SchoolFilter.fetchQuickFilterList(): List<SchoolFilterEntity> = quickFilterList


/**
 * The branch is chosen from isCheck as read before any change; with addOnce the entity is logged
 * on every call, so two toggles log it twice.
 */
fun SchoolFilterEntity.changeCheck(
    addOnce: Boolean = true
) {
    val wasChecked = isCheck
    if (wasChecked) {
        normal()
    }
    if (!wasChecked) {
        selected()
    }
    if (addOnce) {
        onceFilterCheckSet.add(this)
    }
}

fun SchoolFilterEntity.selected() {
    findCheckSet().add(this)
}

/**
 * Matches by code rather than identity, so a different instance with the same code is removed.
 */
fun SchoolFilterEntity.normal() {
    val itemSelect = findCheckSet().find { it.code == code }
    itemSelect?.let {
        findCheckSet().remove(itemSelect)
    }
}

fun SchoolFilterEntity.correctionShowName(): String {
    return if (type == SCHOOL_FILTER_TYPE_EARLY_INTER_VIEW) {
        if (code == getString(R.string.school_adjust_yus)) {
            getString(R.string.school_can_interview)
        } else {
            getString(R.string.school_no_can_interview)
        }
    } else {
        showName
    }
}

/**
 * 清除当前类型下的所有选中状态
 */
fun SchoolFilterEntity.clear() {
    findCheckSet().clear()
}

const val SCHOOL_FILTER_TYPE_EARLY_INTER_VIEW = "earlyinterview"

/**
 * Unless clearOnly is set, reverses each logged toggle from the entity's current isCheck: checked
 * entries leave their type list and unchecked ones are added back. The log is emptied either way.
 */
fun SchoolFilter.clearOnceFilter(
    clearOnly: Boolean = false
) {
    if (!clearOnly) {
        onceFilterCheckSet.forEach {
            val wasChecked = it.isCheck
            if (wasChecked) {
                it.findCheckSet().remove(it)
            }
            if (!wasChecked) {
                it.findCheckSet().add(it)
            }
        }
    }
    onceFilterCheckSet.clear()
}

/**
 * Only lists keyed by a header's type are cleared; lists under any other key keep their entries.
 */
fun SchoolFilter.resetSelectFilter() {
    schoolFilterList.filter { it.isHeader }.forEach {
        it.clear()
    }
    onceFilterCheckSet.clear()
}

private var tempOnceFilterCheckSet: MutableList<SchoolFilterEntity>? = null
private var tempUnCheckFilterSet: MutableList<SchoolFilterEntity>? = null

/**
 * The JSON round trip stores new copies of the logged entities, while the type's selection list is
 * kept by reference before its key is removed.
 */
fun tryResetSelectFilter(type: String) {
    val json = GsonUtils.toJson(onceFilterCheckSet)
    tempOnceFilterCheckSet =
        GsonUtils.fromJson<MutableList<SchoolFilterEntity>>(
            json,
            object : TypeToken<MutableList<SchoolFilterEntity>>() {}.type)
    tempUnCheckFilterSet = checkFilterSet[type]
    onceFilterCheckSet.clear()
    checkFilterSet.remove(type)
}

/**
 * Restores only what was snapshotted; a type with no list before the reset stays absent, and the
 * log is rebuilt from another JSON copy.
 */
fun tryResetRollbackSelectFilter(type: String) {
    if (tempUnCheckFilterSet == null && tempOnceFilterCheckSet != null) checkFilterSet.remove(type)
    tempUnCheckFilterSet?.let {
        checkFilterSet[type] = it
        tempUnCheckFilterSet = null
    }

    tempOnceFilterCheckSet?.let {
        val json = GsonUtils.toJson(it)
        onceFilterCheckSet = GsonUtils.fromJson(json, object : TypeToken<MutableList<SchoolFilterEntity>>() {}.type)
        tempOnceFilterCheckSet = null
    }
}

fun confirmReset() {
    tempOnceFilterCheckSet = null
    tempUnCheckFilterSet = null
}

/**
 * Types with empty lists are skipped: {region: [a, b], other: []} yields one type entry holding
 * two codes.
 */
fun SchoolFilter.fetchRequestSchoolData(majors: String): SchoolFilterParam {
    val typeList = arrayListOf<FilterTypeParam>()
    checkFilterSet.forEach { (type, list) ->
        val param = list.map { FilterCodeParam(it.code, "", it.type, it.showName) }
        if (param.isNotEmpty()) {
            typeList.add(FilterTypeParam(showName = "", type = type, list = param))
        }
    }
    return SchoolFilterParam(
        keyword = null,
        majorType = majors,
        typeList = typeList
    )
}

/**
 * 清空filter的所有数据
 */
fun SchoolFilter.schoolFilterClear() {
    itemTypeInt.clear()
    onceFilterCheckSet.clear()
    checkFilterSet .clear()
    schoolFilterList.clear()
    quickFilterList.clear()
}

/**
 * 已选数量
 */
fun SchoolFilter.schoolSelectedFilterCount(): Int {
    // Two region entries plus one other entry give 3.
    return checkFilterSet.values.sumOf { it.size }
}
