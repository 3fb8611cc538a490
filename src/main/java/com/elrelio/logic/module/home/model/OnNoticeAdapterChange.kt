/*
 * Receives single-position insert, remove and change notices after the list has changed.
 */
package com.elrelio.logic.module.home.model

/**
 *@desc： 正常刷新 根据下标
 */
interface OnNoticeAdapterChange {

    fun onItemInserted(index: Int)

    fun onItemRemoved(index: Int)

    fun onItemChanged(index: Int)
}
