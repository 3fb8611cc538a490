/*
 * Shows the special-package header as a three-column grid whose inner QuesSettingPakeageAdapter is
 * built once, on the first bind, from the item's specialPakeage list. A click on a package flips
 * its selected flag, redraws the grid and calls onPackageClickListener. That call carries the new
 * state, the position, the inner adapter and the ids shared by more than one selected package.
 * Later binds only swap the inner data, and resumeDefault clears every selection.
 */
package com.elrelio.logic.module.question.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SpecialKnowHeadAndFoot

class QuesSpecialHeadAdapter(
    data: List<SpecialKnowHeadAndFoot>
) : BaseQuickAdapter<SpecialKnowHeadAndFoot, BaseViewHolder>(
    R.layout.view_special_setting_head, data) {

    /**
     * Called after the clicked package's flag has already been flipped.
     */
    var onPackageClickListener:
            ((isSelected: Boolean,
              pos: Int,
              adapter: QuesSettingPakeageAdapter,
              equalsList: List<Int>) -> Unit)? = null

    fun setPackageClickListener(listener: ((isSelected: Boolean,
                                            pos: Int,
                                            adapter: QuesSettingPakeageAdapter,
                                            equalsList: List<Int>) -> Unit)) {
        this.onPackageClickListener = listener
    }

    /**
     * Null until the first bind; the click handler and resumeDefault reach the inner grid through
     * it.
     */
    var pakeageAdapter: QuesSettingPakeageAdapter? = null

    override fun convert(helper: BaseViewHolder, item: SpecialKnowHeadAndFoot) {

        val recyclerView = helper.getView<RecyclerView>(R.id.rv_ques_package)

        // A null adapter marks the first bind of this view, so the layout manager, adapter and
        // click handler are set up once and a recycled view keeps them.
        if (recyclerView.adapter == null) {
            pakeageAdapter = QuesSettingPakeageAdapter(item.specialPakeage.orEmpty())

            val layoutManager = GridLayoutManager(mContext, 3)
            recyclerView.layoutManager = layoutManager
            recyclerView?.adapter = pakeageAdapter

            // findEqualId runs before the clicked package is toggled, so the duplicate ids reflect
            // selections as they stood before this click.
            pakeageAdapter?.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.tv_pakeage_name) {
                    // 关联数据
                    val pkg = pakeageAdapter?.data?.get(position)

                    // 查找关联项
                    val equalsList = findEqualId()

                    // 更新UI
                    pkg?.selected = !pkg!!.selected
                    adapter?.notifyDataSetChanged()
                    onPackageClickListener?.invoke(pkg.selected, position, pakeageAdapter!!,
                        equalsList)
                }
            }

        } else {
            // Keeps the existing grid and replaces its data, which rebinds the package cells.
            pakeageAdapter?.setNewData(item.specialPakeage)
        }
    }

    /**
     * 计算选择了哪几个id，并且多个id相同的
     * 调用该方法时，数据已经表征了被选项，调用前不要修改数据
     */
    private fun findEqualId(): List<Int> {
        // Collects the childs of every selected package in the first item, so an id appears once
        // for each selected package that lists it.
        val result = arrayListOf<Int>()
        data?.get(0)?.specialPakeage?.forEach {
            if (it.selected) {
                result.addAll(it.childs)
            }
        }

        // 找到重复的id
        val set: MutableSet<Int> = LinkedHashSet()
        val sameList: MutableList<Int> = ArrayList()
        // Each repeat of an id is appended once; example: childs [1,2], [2,3] and [2] give result
        // [1,2,2,3,2] and sameList [2,2].
        for (t in result) {
            if (set.contains(t)) {
                sameList.add(t)
            } else {
                set.add(t)
            }
        }
        return sameList
    }

    fun resumeDefault() {
        logD("quinn", "-- ${data}")

        // Clears selection only in the inner grid's list and redraws it; the header row is not
        // notified.
        pakeageAdapter?.data?.forEach {
            it.selected = false
        }
        pakeageAdapter?.notifyDataSetChanged()
    }
}
