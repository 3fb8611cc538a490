/*
 * Renders a two-type list of knowledge-topic tree nodes. Type 0 rows are top-level headers with a
 * card background, arrow and checkbox. Type 1 rows are second-level nodes whose own children
 * appear as wrapped chips in a nested RecyclerView. Ticking a checkbox or chip at any level first
 * finds that node's ancestors in the adapter's flat data. It then hands them to clickFirstLevel,
 * clickSecondLevel or clickThirdLevel, redraws the whole list and fires the one callback set
 * through doOnItemClick. Headers open and close through the library's expand and collapse, keyed
 * by each header's current position.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.expandResponseRegion
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.clickFirstLevel
import com.elrelio.service_lib.api.bean.clickSecondLevel
import com.elrelio.service_lib.api.bean.clickThirdLevel

import kotlin.LazyThreadSafetyMode

/**
 * When showNum is false, every count label is hidden, both in the rows here and in the chips of
 * each nested flow adapter.
 */
class CustomQuesSettingAdapter(private val showNum: Boolean =  true ) :
    BaseMultiItemQuickAdapter<KnowSpecialTree, BaseViewHolder>(mutableListOf()) {

    /**
     * This single listener runs after every check change at any level. It stays null until
     * doOnItemClick is called.
     */
    private var onItemClick: (() -> Unit)? = null

    /**
     * One decoration is shared by every nested list. It is lazy, so mContext is read only when the
     * first flow view holder is built, not when the adapter is constructed. The empty drawable's
     * 8dp width and 16dp height set the gaps between chips and between wrapped rows.
     */
    private val itemDecoration by lazy(mode = LazyThreadSafetyMode.NONE) {
        FlexboxItemDecoration(mContext).apply {
            setDrawable(GradientDrawable().apply {
                setSize(8.dp, 16.dp)
            })
        }

    }

    /**
     * A collapsed header has all four corners rounded, so it stands alone as a card.
     */
    private val headerStyle: Drawable = ShapeBuilder().apply {
        corner(16f)
        stroke(R.color.colorWhite, 1f)
        gradient(
            GradientDrawable.Orientation.LEFT_RIGHT, "#FFE6F0FF", "#FFDCEAFF"
        )
    }.build()

    /**
     * An expanded header rounds only its top corners, so it joins the body rows below; setupBody
     * closes the card at the bottom.
     */
    private val headerExpandStyle: Drawable = ShapeBuilder().apply {
        corner(16f, 16f, 0f, 0f)
        stroke(R.color.colorWhite, 1f)
        gradient(
            GradientDrawable.Orientation.LEFT_RIGHT, "#FFE6F0FF", "#FFDCEAFF"
        )
    }.build()

    init {
        // Child clicks arrive only from the views registered with addOnClickListener in
        // setupHeader and setupBody.
        this.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_check_body -> {
                    val bean = getItem(position)?: return@setOnItemChildClickListener
                    // The parent is looked up by knowSpecialParentId in the flat list. If it is
                    // not present, the click is dropped and nothing is redrawn or reported.
                    data.find { it.knowSpecialId == bean.knowSpecialParentId }?.let { parent ->
                        bean.clickSecondLevel(parent)
                        // The full list is redrawn because a second-level change can alter the
                        // parent header's checkbox too.
                        notifyDataSetChanged()
                        onItemClick?.invoke()
                    }
                }
                R.id.iv_check_header -> {
                    val parent = getItem(position)
                    parent?.clickFirstLevel()
                    notifyDataSetChanged()
                    onItemClick?.invoke()
                }
            }
        }

        // The type ids 0 and 1 must match the item types the data reports, because convert and
        // onCreateDefViewHolder switch on them.
        addItemType(0, R.layout.item_ques_custom_setting_header)
        addItemType(1, R.layout.item_ques_custom_setting)
    }

    /**
     * Type 1 gets its own holder, so its nested RecyclerView and adapter are built once per holder
     * and reused on every bind.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        if (viewType == 1) {
            return CustomQuesFlowViewHolder(
                LayoutInflater.from(parent?.context).inflate(R.layout.item_ques_custom_setting, parent, false)
            )
        }
        return super.onCreateDefViewHolder(parent, viewType)
    }

    /**
     * A null entity leaves the recycled row exactly as it was last bound.
     */
    override fun convert(viewHolder: BaseViewHolder, entity: KnowSpecialTree?) {
        entity ?: return
        when (viewHolder.itemViewType) {
            0 -> setupHeader(viewHolder, entity)
            1 -> setupBody(viewHolder as CustomQuesFlowViewHolder, entity)
        }
    }

    private fun setupHeader(viewHolder: BaseViewHolder, entity: KnowSpecialTree) {
        val clHeader = viewHolder.getView<ConstraintLayout>(R.id.cl_parent_header)
        clHeader.background = if (entity.isExpanded) headerExpandStyle else headerStyle
        // The listener is replaced on each bind. It reads bindingAdapterPosition at click time, so
        // it stays correct after expand or collapse shifts rows. Headers without children never
        // toggle.
        clHeader.click {
            if (entity.subList.isNullOrEmpty()) return@click
            if (entity.isExpanded) {
                collapse(viewHolder.bindingAdapterPosition)
            } else {
                expand(viewHolder.bindingAdapterPosition)
            }
        }

        // Only the first header has no top spacing
        val top = if (viewHolder.bindingAdapterPosition == 0) 0 else 20.dp
        // Only the top margin changes, while the layout's left, right and bottom margins are kept.
        // The header at position 0 gets 0, and any later header gets 20dp.
        val lp = clHeader.layoutParams as? ViewGroup.MarginLayoutParams
        val left = lp?.leftMargin ?: 0
        val right = lp?.rightMargin ?: 0
        val bottom = lp?.bottomMargin ?: 0

        val recyclerLp = clHeader.layoutParams as RecyclerView.LayoutParams
        recyclerLp.setMargins(left, top, right, bottom)
        clHeader.layoutParams = recyclerLp

        viewHolder.getView<ImageView>(R.id.iv_arrow_header).apply {
            // The arrow shows 0 degrees when expanded and 180 when collapsed. It is hidden exactly
            // when the click handler would ignore the tap.
            rotation = if (entity.isExpanded) 0F else 180F
            visibility = if (entity.subList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        viewHolder.getView<View>(R.id.iv_check_header).expandResponseRegion(50)

        // A choiceFlag of 0 shows the empty box and 2 shows the line icon. Any other value shows
        // the checked icon.
        viewHolder.setImageResource(
            R.id.iv_check_header, when (entity.choiceFlag) {
                0 -> R.drawable.ic_ques_setting_header_uncheck
                2 -> R.drawable.ic_cb_check_line
                else -> R.drawable.ic_cb_checked
            }
        ).setText(
            R.id.tv_sub_title_header, entity.knowSpecialName
        ).setText(
            R.id.tv_question_all_num, "${entity.configExamCnt}/${entity.configQuesCnt}"
        ).setVisible(
            R.id.tv_question_all_num, showNum
        ).addOnClickListener(R.id.iv_check_header)
    }

    private fun setupBody(viewHolder: CustomQuesFlowViewHolder, entity: KnowSpecialTree) {
        // A row gets plain white when the next row is another body row. It gets the rounded-bottom
        // shape when it is last or the next row is a header. For rows [header, body, body,
        // header], position 1 is plain and position 2 is rounded.
        viewHolder.setBackgroundRes(
            R.id.ll_body,
            if (viewHolder.bindingAdapterPosition != data.size - 1
                && getItemViewType(viewHolder.bindingAdapterPosition + 1) != 0
            ) R.color.colorWhite else R.drawable.shape_bottom_round_16_color_white
        ).setImageResource(
            R.id.iv_check_body,
            when (entity.choiceFlag) {
                0 -> R.drawable.ic_ques_cb_uncheck
                2 -> R.drawable.ic_cb_check_line
                else -> R.drawable.ic_cb_checked
            }
        ).setText(
            R.id.tv_sub_title_header, entity.knowSpecialName
        ).setText(
            R.id.tv_sub_title_body, "${entity.configExamCnt}/${entity.configQuesCnt}"
        ).setVisible(
            R.id.tv_sub_title_body, showNum
        ).addOnClickListener(R.id.iv_check_body)

        viewHolder.getView<ImageView>(R.id.iv_check_body).expandResponseRegion(50)

        val rvSettingContent = viewHolder.rv
        // Rows without children hide the nested list and skip refilling it, so its old chips stay
        // in the hidden view.
        rvSettingContent.visibility = if (entity.subList.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (rvSettingContent.visibility == View.VISIBLE && !entity.subList.isNullOrEmpty()) {
            viewHolder.setFlowAdapterNewData(entity.subList)
        }
    }

    /**
     * The holder is inner so it can reach mContext, showNum, itemDecoration, data and onItemClick
     * of the outer adapter.
     */
    inner class CustomQuesFlowViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val rv: RecyclerView = getView(R.id.item_rv_ques_setting)

        private val flowAdapter: CustomQuesSettingFlowAdapter = CustomQuesSettingFlowAdapter(showNum)

        init {
            rv.setHasFixedSize(true)
            rv.layoutManager = FlexboxLayoutManager(mContext, FlexDirection.ROW)
            rv.addItemDecoration(itemDecoration)
            rv.adapter = flowAdapter

            // A chip knows only its own node, so the search walks every row's subList to find the
            // second-level node containing that id and the row above it. The first match wins, and
            // the labelled return leaves both loops.
            flowAdapter.setOnItemClickListener { _, _, position ->
                val bean = flowAdapter.getItem(position)?: return@setOnItemClickListener
                var findLevel1: KnowSpecialTree? = null
                var findLevel2: KnowSpecialTree? = null
                run loop@ {
                    data.forEach { level1 ->
                        level1.subList?.forEach { level2 ->
                            if(level2.subList?.any { it.knowSpecialId == bean.knowSpecialId } == true) {
                                findLevel1 = level1
                                findLevel2 = level2
                                return@loop
                            }
                        }
                    }
                }
                // If no ancestors are found, the tap is ignored and no callback fires.
                findLevel1?: return@setOnItemClickListener
                findLevel2?: return@setOnItemClickListener
                bean.clickThirdLevel(findLevel2!!,findLevel1!!)
                // The outer list is redrawn, which rebinds every body row and pushes fresh chip
                // data into each flow adapter.
                notifyDataSetChanged()
                onItemClick?.invoke()
            }
        }

        fun setFlowAdapterNewData(data: List<KnowSpecialTree>?) {
            flowAdapter.setNewData(data)
        }

    }
    /**
     * Each call replaces the previous callback; only one is kept.
     */
    fun doOnItemClick(onItemClick: () -> Unit){
        this@CustomQuesSettingAdapter.onItemClick = onItemClick
    }
}
