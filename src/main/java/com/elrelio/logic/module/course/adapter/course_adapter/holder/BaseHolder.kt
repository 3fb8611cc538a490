/*
 * Base class for the course list's view holders. It inflates the given layout and uses a hidden
 * zero-size ViewStub instead if inflation throws. The adapter calls bindItem, which stores the
 * row's context fields for subclasses. It then calls bindDataNull for an ItemEmpty placeholder, or
 * otherwise calls bindData with the payload cast to E.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.module.course.adapter.course_adapter.common.AdapterItem
import com.elrelio.logic.module.course.adapter.course_adapter.common.ItemEmpty
import com.elrelio.logic.sys.utils.printErrorLog

abstract class BaseHolder<E>(parent: ViewGroup, @LayoutRes layoutId: Int) :
    RecyclerView.ViewHolder(try {
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    } catch (e: Exception) {
        // 布局加载失败时用隐藏的空 ViewStub 占位
        e.printErrorLog()
        val emptyView = ViewStub(parent.context)
        emptyView.layoutParams = ViewGroup.LayoutParams(0, 0)
        emptyView.visibility = View.GONE
        emptyView
    }) {

    protected var labelId = 0
    protected var labelName = ""
    protected var isMorePage = false

    protected var showMoreLive = false
    protected var item: AdapterItem? = null
    protected var viewName = ""


    fun bindItem(
        item: AdapterItem,
        viewName: String,
        labelId: Int,
        labelName: String,
        isMorePage: Boolean,
        showMoreLive: Boolean
    ) {
        this.labelId = labelId
        this.labelName = labelName
        this.isMorePage = isMorePage
        this.showMoreLive = showMoreLive
        this.item = item
        this.viewName = viewName

        if (item.data is ItemEmpty) {
            bindDataNull()
        } else {
            // E is erased at runtime, so the payload's real type is only checked once it reaches
            // the subclass's bindData.
            bindData(item.data as E, item.isFirst, item.isLast)
        }
    }

    fun View.setGone(visible: Boolean) {
        // GONE views take up no layout space, while setInvisible below keeps the view's space.
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }


    fun View.setInvisible(visible: Boolean) {
        this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    abstract fun bindData(data: E, isFirst: Boolean, isLast: Boolean)

    open fun bindDataNull() {

    }
}
