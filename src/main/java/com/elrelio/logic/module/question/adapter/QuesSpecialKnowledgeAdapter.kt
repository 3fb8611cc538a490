/*
 * Shows a selectable list of knowledge categories, each a header row followed by child rows,
 * through a two-type RecyclerView adapter. convert picks the layout and the binding by itemType,
 * so every item in the data must report KL_PARENT or KL_CHILD and be castable to the matching
 * bean. Taps on the button, the title and child rows are registered as child clicks, which leaves
 * selection handling to whoever listens on the adapter.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.getSp
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SpecialKnowledge
import com.elrelio.service_lib.api.bean.SpecialKnowledgeChild

class QuesSpecialKnowledgeAdapter(datas: List<SpecialKnowledge>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {

    companion object {
        const val KL_PARENT: Int = 101
        const val KL_CHILD: Int = 102
    }

    /**
     * Registers one layout per type constant; convert relies on the same two constants to choose
     * how to bind.
     */
    init {
        addItemType(KL_PARENT, R.layout.item_ques_special_knowledge)
        addItemType(KL_CHILD, R.layout.item_ques_special_knowledge_child)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (item==null)return
        when (item.itemType) {
            KL_PARENT -> {
                item as SpecialKnowledge
                // Only the first row differs: the title's visibility toggles on position 0 while
                // divider and placeholder toggle on the opposite test, so the top header looks
                // different from later ones.
                helper.setGone(R.id.know_list_title,helper.bindingAdapterPosition==0)
                helper.setGone(com.warkiz.widget.R.id.divider,helper.bindingAdapterPosition!=0)
                helper.setGone(R.id.placeholder,helper.bindingAdapterPosition!=0)
                helper.setText(R.id.know_list_cls_name, item.name)
                    .setText(R.id.ct_btn, mContext.getString(if(item.selected) R.string.com_cancel_all_select else R.string.com_all_select))
                    .addOnClickListener(R.id.ct_btn)
                    .addOnClickListener(R.id.know_list_title)
            }
            KL_CHILD -> {
                item as SpecialKnowledgeChild
                helper.setChecked(R.id.know_list_cls,item.selected)
                // Both branches build the same text: the name at 14sp, a space, then
                // answered/total at 12sp, e.g. "Algebra 3/10" for userQuesCnt 3 and quesCnt 10.
                // Only the colours change, all white when selected.
                if (item.selected){
                    helper.setText(R.id.know_list_cls,
                            SpanUtils().append(item.name).setFontSize(getSp(14)).setForegroundColor(getColor(R.color.colorWhite))
                                    .append(" ").append("${item.userQuesCnt}/${item.quesCnt}").setForegroundColor(getColor(R.color.colorWhite)).setFontSize(getSp(12)).create())
                }
                if (!item.selected){
                    helper.setText(R.id.know_list_cls,
                            SpanUtils().append(item.name).setFontSize(getSp(14)).setForegroundColor(getColor(R.color.mba_primary_text_color))
                                    .append(" ").append("${item.userQuesCnt}/${item.quesCnt}").setForegroundColor(getColor(R.color.mba_three_text_color)).setFontSize(getSp(12)).create())
                }
                helper.addOnClickListener(R.id.know_list_cls)
            }
        }
    }

    fun resumeDefault() {
        // Child rows fail the safe cast and are skipped, so only headers are reset.
        data.forEach {
            (it as? SpecialKnowledge)?.let {
                it.selected=false
                it.changeSelect()
            }
        }
        // Redraws every row because the loop changes items without per-position notifications.
        notifyDataSetChanged()
    }

}
