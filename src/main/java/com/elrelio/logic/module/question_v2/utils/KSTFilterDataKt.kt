/*
 * Holds one process-wide KSTFilterData in a top-level variable; presenters set and clear it, and
 * any caller may read it.
 */
@file:JvmName("KSTFilterDataKt")

package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.sys.base.BaseRCPresenter

private var _KSTFilterData: KSTFilterData? = null

fun fetchKSTFilter() : KSTFilterData? = _KSTFilterData

fun BaseRCPresenter<*>.addKSTFilterData(kstFilter: KSTFilterData) {
    _KSTFilterData = kstFilter
}

fun BaseRCPresenter<*>.removeKSTFilterData() {
    _KSTFilterData = null
}
