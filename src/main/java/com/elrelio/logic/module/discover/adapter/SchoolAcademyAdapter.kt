/*
 * Binds academy rows in a list: the name, the attribute view, the collect state, a row of label
 * chips and a corner tag. convert runs on every bind of a recycled holder, so each step rewrites
 * every view it touches. The two tag backgrounds are built lazily once per adapter and shared
 * across all rows. Clicks on the row and on the collect icon are reported through the adapter's
 * child-click mechanism.
 */
package com.elrelio.logic.module.discover.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.isTrue
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.study.ui.SchoolAttrView
import com.elrelio.service_lib.api.bean.AcademyInfoBean

import kotlin.LazyThreadSafetyMode

class SchoolAcademyAdapter :
        BaseQuickAdapter<AcademyInfoBean, BaseViewHolder>(R.layout.item_search_collect_academy) {

    /**
     * Created on first use without locking and then reused by every row, so all rows share one
     * drawable instance.
     */
    private val hotBg: Drawable by lazy(mode = LazyThreadSafetyMode.NONE) {
        ShapeBuilder().run {
            corner(10f, 0f, 0f, 10f)
            solid("#F74F4F")
            build()
        }
    }
    private val updateBg: Drawable by lazy(mode = LazyThreadSafetyMode.NONE) {
        ShapeBuilder().run {
            corner(10f, 0f, 0f, 10f)
            solid(R.color.colorTheme)
            build()
        }
    }

    override fun convert(viewHolder: BaseViewHolder, academyInfo: AcademyInfoBean?) {
        academyInfo ?: return
        viewHolder.setText(R.id.tv_academy_name, academyInfo.name)
                .apply {
                    getView<SchoolAttrView>(R.id.school_attr_view)
                            .bindData(null, academyInfo.cityList, academyInfo.enrollment, academyInfo.matriculate)
                }
                .setGone(R.id.iv_enter_detail, false)
                .getView<ImageView>(R.id.iv_academy_collect).isSelected = academyInfo.collect.isTrue()

        viewHolder.getView<LinearLayout>(R.id.ll_academy_label).let { layout ->
            layout.isVisible = !academyInfo.labels.isNullOrEmpty()

            if (layout.isVisible) {
                // Rows are recycled, so old chips are cleared before new ones are added; otherwise
                // labels from earlier binds would pile up.
                layout.removeAllViews()
                academyInfo.labels?.forEachIndexed { i, text ->
                    buildTagView(text).also { tag ->
                        layout.addView(tag)
                        val spaceInPx = 4.getDp()
                        // Only chips after the first get a 4dp left gap, and their other margins
                        // are kept; three labels give left margins of 0, 4dp and 4dp. The cast to
                        // LinearLayout.LayoutParams relies on addView having given the chip the
                        // parent's params type.
                        if (i > 0) {
                            val lp: ViewGroup.MarginLayoutParams? = tag.layoutParams as? ViewGroup.MarginLayoutParams
                            tag.layoutParams = (tag.layoutParams as LinearLayout.LayoutParams).let {
                                it.setMargins(spaceInPx,
                                        lp?.topMargin ?: 0,
                                        lp?.rightMargin ?: 0,
                                        lp?.bottomMargin ?: 0)
                                it
                            }
                        }
                    }
                }
            }
        }

        viewHolder.getView<TextView>(R.id.tv_tag).run {
            // Update wins over hot for both text and background. The view becomes invisible, while
            // still taking space, only when neither flag is set; with isUpdate false and hot true
            // it shows the hot text on the hot background.
            text = if (academyInfo.isUpdate) R.string.school_tag_update.getString() else R.string.school_tag_hot.getString()
            background = if (academyInfo.isUpdate) updateBg else hotBg
            isInvisible = !(academyInfo.isUpdate || academyInfo.hot)
        }

        viewHolder.addOnClickListener(R.id.rl_root, R.id.iv_academy_collect)

    }


    /**
     * Makes a fresh chip with its own bordered background on each call, so every label gets a new
     * view and a new drawable.
     */
    private fun buildTagView(text: String): TextView {
        return TextView(mContext).apply {
            this.text = text
            textSize = 11f
            setTextColor(Color.parseColor("#3877FF"))
            setPadding(6.getDp(), 3.getDp(), 6.getDp(), 3.getDp())
            background = ShapeBuilder().run {
                corner(4f)
                stroke("#B2CAFF", 0.5f)
                solid(R.color.colorWhite)
                build()
            }
        }
    }
}
