/*
 * Provides a base view holder for home list rows: the item view is inflated from a layout id, and
 * bindViewHolder sends each HomeAdapterItem either to bindDataNull for empty placeholders or to
 * the subclass's typed bindData with its first and last flags.
 */
package com.elrelio.logic.module.home.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.module.course.adapter.course_adapter.common.ItemEmpty
import com.elrelio.logic.module.home.model.HomeAdapterItem
import com.elrelio.logic.sys.utils.printErrorLog

abstract class BaseHomeHolder<E>(parent: ViewGroup,
                                 layoutId: Int):
    RecyclerView.ViewHolder(createItemView(parent, layoutId)
){
    fun bindViewHolder(item: HomeAdapterItem<*>){
        if (item.item is ItemEmpty){
            /**
             * 空数据
             */
            bindDataNull()
        }else{
            bindData(item.item as E, item.firstItem, item.lastItem)
        }

    }
    abstract fun bindData(item:E, firstItem: Boolean, lastItem: Boolean)
    open fun bindDataNull(){}

    companion object{
        /**
         * If inflation throws, the error is logged and a hidden zero-size ViewStub stands in, so
         * building a holder with a bad layout id does not throw.
         */
        private fun createItemView(parent: ViewGroup, layoutId: Int):View{
            return try{
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            }catch (e:Exception){
                printErrorLog(e)
                return ViewStub(parent.context).apply {
                    val width = 0
                    val height = 0
                    layoutParams = ViewGroup.LayoutParams(width, height)
                    visibility = View.GONE
                }
            }
        }
    }
}
