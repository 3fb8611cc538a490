/*
 * Binds one row per program subject. The row shows the subject name, the intro of the selected
 * scheme, a compare button shown only when there are several schemes, and a three-column grid of
 * schemes. Tapping a scheme in the grid makes it the only selected one, stores its id on the
 * parent subject, calls enableStatus(true) and rebinds the whole list so the intro and grid update
 * together.
 */
package com.elrelio.logic.module.study.adapter

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ProgramSubject
import com.elrelio.service_lib.api.bean.Scheme

class StudyProgramAdapter(private val enableStatus: (Boolean) -> Unit) :
    BaseQuickAdapter<ProgramSubject, BaseViewHolder>(R.layout.item_study_program) {
    override fun convert(helper: BaseViewHolder, item: ProgramSubject?) {
        with(helper.itemView) {
            // shape
            findViewById<TextView>(R.id.tv_instructions).background =
                ShapeBuilder().apply {
                    corner(10f)
                    solid("#F5F6FD")
                }.build()
            // The button shows only with two or more schemes; a null list counts as zero.
            findViewById<TextView>(R.id.tv_contrast).visible((item?.schemeList?.size ?: 0) > 1)
            // 课程名字
            findViewById<TextView>(R.id.tv_course_classify).text = item?.subjectName
            //  课程描述
            findViewById<TextView>(R.id.tv_instructions).text =
                item?.schemeList?.firstOrNull { it.curSelect == true }?.schemeIntro
            
            // 点击：查看对比
            helper.addOnClickListener(R.id.tv_contrast)
            // The grid adapter and its listener are made only once per row view; later binds just
            // swap the data, so the listener reads helper.bindingAdapterPosition when clicked to
            // find the subject the recycled row shows now.
            findViewById<RecyclerView>(R.id.rv_child).run {
                if (adapter != null) {
                    (adapter as BaseQuickAdapter<Scheme, *>).setNewData(item?.schemeList)
                } else {
                    layoutManager = GridLayoutManager(mContext, 3)
                    adapter = StudyChildProgramAdapter(item?.schemeList.orEmpty().toMutableList()).apply {
                        setOnItemClickListener { _, _, position ->
                            if (getItem(position)?.curSelect == true) return@setOnItemClickListener
                            // For example, with three schemes and a tap at position 1, the flags
                            // become false, true, false and schemeChangedId takes scheme 1's id.
                            data.forEachIndexed { index, scheme ->
                                scheme.curSelect = index == position
                                if (scheme.curSelect == true) {
                                    this@StudyProgramAdapter.getItem(helper.bindingAdapterPosition)?.schemeChangedId = scheme.schemeId
                                }
                            }
                            enableStatus.invoke(true)
                            // Refreshes the outer list rather than the grid alone, so the intro
                            // text above the grid matches the new selection.
                            this@StudyProgramAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
