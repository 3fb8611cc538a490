/*
 * Shows each QuesBankWrapper as a three-column grid of labels held by a nested
 * SettingQuesBankAdapter. Its selection rules apply to the first wrapper's list, where index 0
 * acts as a default choice that excludes the others. Label taps edit the selected flags in place,
 * refresh the lists and report the label through onClickQuesBank. resumeDefault and selectIds
 * reset or read that same first list.
 */
package com.elrelio.logic.module.question.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesBankLable
import com.elrelio.service_lib.api.bean.QuesBankWrapper

class QuesBankWrapperAdapter(mData: MutableList<QuesBankWrapper>?) :
        BaseQuickAdapter<QuesBankWrapper, BaseViewHolder>(R.layout.view_special_setting_bank_wrapper, mData) {

    /**
     * Holds the most recently created nested adapter.
     */
    var pakeageAdapter: SettingQuesBankAdapter? = null
    var onClickQuesBank: (QuesBankLable) -> Unit = {}

    override fun convert(helper: BaseViewHolder, quesBankWrapper: QuesBankWrapper) {
        helper.let {
            val recyclerView: RecyclerView = helper.getView(R.id.rv_ques_package)

            recyclerView.also {
                // The nested adapter is built once per RecyclerView; later binds give it the
                // bound wrapper's list.
                if (recyclerView.adapter == null) {
                    pakeageAdapter = SettingQuesBankAdapter(quesBankWrapper.list.toMutableList())
                    recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    recyclerView.adapter = pakeageAdapter
                    pakeageAdapter?.setOnItemChildClickListener { adapter, view, position ->
                       if (view.id == R.id.tv_pakeage_name) {
                            val quesBankLable = adapter.data[position] as QuesBankLable
                            // The last selected label cannot be deselected
                            if (quesBankLable.selected
                                    && !checkSelectMultiple()) {
                            } else {
                                // Example with [default, A, B] and only default selected: tapping
                                // A clears default and selects A, and tapping default later goes
                                // back to only default.
                                if (position == 0 && !quesBankLable.selected) {
                                    resumeDefault()
                                } else if (position != 0 && isAllSelected()) {
                                    getData().getOrNull(0)?.list?.get(0)?.selected = false
                                    quesBankLable.selected = !quesBankLable.selected
                                    // This refreshes the outer list, and rebinding it refreshes
                                    // each nested grid through the else branch.
                                    notifyDataSetChanged()
                                } else {
                                    quesBankLable.selected = !quesBankLable.selected
                                    adapter.notifyDataSetChanged()
                                }
                                // Runs after every applied toggle or reset, with the label already
                                // in its new state.
                                onClickQuesBank(quesBankLable)
                            }
                       }
                    }
                } else {
                    (recyclerView.adapter as? SettingQuesBankAdapter)?.setNewData(quesBankWrapper.list.toMutableList())
                }
            }
        }
    }

    private fun checkSelectMultiple(): Boolean {
        // Counts selected labels only in the first wrapper; two or more gives true, so one of them
        // may then be deselected.
        return (data.getOrNull(0)?.list?.count { it.selected } ?: 0) > 1
    }

    private fun isAllSelected(): Boolean {
        return data.getOrNull(0)?.list?.get(0)?.selected ?: false
    }

    fun resumeDefault() {
        data.getOrNull(0)?.list?.forEachIndexed { index, lable -> lable.selected = index == 0 }
        notifyDataSetChanged()
    }

    fun selectIds(): MutableSet<Int> {
        // Returns the ids of the selected labels in the first wrapper, or an empty set when there
        // is no wrapper.
        return data.getOrNull(0)?.list?.filter { it.selected }?.map { it.id }?.toMutableSet() ?: mutableSetOf()
    }

}
