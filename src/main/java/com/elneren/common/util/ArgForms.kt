/*
 * Forms of the click helpers that take the view or adapter as first argument:
 * click(view) { }, click(listOf(views)) { } and clickItem(adapter) { adapter, view, position -> }.
 */
package com.elneren.common.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

fun <T : View> click(view: T?, block: (T) -> Unit) { view?.click(block) }

fun <T : View> click(views: List<T>, block: (T) -> Unit) = views.click(block)

fun <T, K : BaseViewHolder, A : BaseQuickAdapter<T, K>> clickItem(adapter: A, block: (A, View, Int) -> Unit) =
    adapter.clickItem(block)
