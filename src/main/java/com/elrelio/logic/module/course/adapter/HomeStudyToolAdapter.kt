/*
 * Binds a mixed list of study-tool entries, where each header entry (item type 18) starts a group
 * and is followed by section cards (item type 19). The same three codes (7, 8, 9) drive both the
 * header styling, read from StudyToolIndex.type, and the card layout, read from
 * StudyToolSection.styleType. A caller can jump from a group code to its header position with
 * fetchPostionByType. It can also map any scrolled position back to the enclosing group code with
 * fetchTypeByPostion, and detect the end of the list with isSlideToBottom.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.StudyToolIndex
import com.elrelio.service_lib.api.bean.StudyToolSection

/**
 * 描述 : 学习工具的Adapter
 */
class HomeStudyToolAdapter(data: MutableList<MultiItemEntity>? = null) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Lazily built index of header positions to their type code, filled on the first
     * fetchTypeByPostion call and reused after that.
     */
    private var posOrTypeMap: HashMap<Int, Int>? = null

    init {
        // These view-type numbers must match the values in the when branches of convert; each
        // layout is inflated for its own type.
        addItemType(18, R.layout.item_home_study_tool_index)
        addItemType(19, R.layout.item_home_study_tool_section)
    }

    /**
     * Group codes compared with both StudyToolIndex.type and StudyToolSection.styleType, so a
     * header and its cards share one value.
     */
    final val STUDY_TOOL = 7
    final val STUDY_TOOL_CLOCK_TRAIN = 8
    final val STUDY_TOOL_KEEP_LEARN = 9

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            18 -> {
                //索引项
                item as StudyToolIndex
                helper.setText(R.id.tv_home_study_tool_index_title, item.label)
                val type = item.type
                // Each code picks its own caption, caption colour, icon and background drawable; a
                // code outside 7 to 9 sets only the label.
                if (type == STUDY_TOOL_CLOCK_TRAIN) {
                    helper.setText(R.id.tv_home_study_tool_index_bottom_title, "POSTGRADUATE ENTRANCE EXAMINATION")
                    helper.setTextColor(R.id.tv_home_study_tool_index_bottom_title,Color.parseColor("#DBE7F4"))
                    helper.setImageResource(R.id.iv_icon,  R.drawable.icon_home_study_tool_1)
                    helper.setBackgroundRes(R.id.ll_bg,  R.drawable.shape_home_study_tool_index_1)
                } else if (type == STUDY_TOOL) {
                    helper.setText(R.id.tv_home_study_tool_index_bottom_title, "LEARNING TOOLS")
                    helper.setTextColor(R.id.tv_home_study_tool_index_bottom_title,Color.parseColor("#F0E8E0"))
                    helper.setImageResource(R.id.iv_icon, R.drawable.icon_home_study_tool_2)
                    helper.setBackgroundRes(R.id.ll_bg, R.drawable.shape_home_study_tool_index_2)
                } else if (type == STUDY_TOOL_KEEP_LEARN) {
                    helper.setText(R.id.tv_home_study_tool_index_bottom_title, "PUNCH IN TRAINING CAMP")
                    helper.setTextColor(R.id.tv_home_study_tool_index_bottom_title,Color.parseColor("#DAEDE9"))
                    helper.setImageResource(R.id.iv_icon,  R.drawable.icon_home_study_tool_3)
                    helper.setBackgroundRes(R.id.ll_bg,  R.drawable.shape_home_study_tool_index_3)
                }

            }
            19 -> {
                //Section项
                item as StudyToolSection
                helper.setText(R.id.tv_study_tool_name, item.title)
                val iv = helper.getView<ImageView>(R.id.study_tool_cover)
                iv.loadImage(item.imageV440)
                val view = helper.getView<TextView>(R.id.tv_study_tool_bottom)
                val styleType = item.styleType
                if (styleType == STUDY_TOOL) {
                    // With this library's setGone, passing true shows the view and false hides it,
                    // so tool cards show the subtitle and hide the buy count.
                    helper.setGone(R.id.tv_study_tool_sub_title, true)
                    helper.setText(R.id.tv_study_tool_sub_title, item.subtitle)
                    view.gone()
                    helper.setGone(R.id.tv_buy_count, false)
                } else if (styleType == STUDY_TOOL_CLOCK_TRAIN) {
                    view.gone()
                    helper.setGone(R.id.tv_study_tool_sub_title, true)
                    helper.setText(R.id.tv_study_tool_sub_title, item.subtitle)
                    helper.setGone(R.id.tv_buy_count, true)
                    // The refresh time is substituted into a localized template with
                    // String.format.
                    val str = mContext.getString(R.string.discover_daily_refresh_time)
                    helper.setText(R.id.tv_buy_count, str.format(item.refreshTime))
                } else if (styleType == STUDY_TOOL_KEEP_LEARN) {
                    helper.setGone(R.id.tv_buy_count, true)
                    helper.setGone(R.id.tv_study_tool_sub_title, true)
                    view.visible()
                    helper.setText(R.id.tv_study_tool_sub_title, item.subtitle)
                    // A positive sale price shows the formatted price name; zero or a negative
                    // value shows the free label instead.
                    if (item.salePrice > 0) {
                      val str = mContext.getString(R.string.com_price_temp)
                      view.text = str.format(item.salePriceName)
                    } else {
                      view.text = mContext.getString(R.string.com_free)
                    }
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the price text is 16sp, bold and in
                    // the money colour.
                    view.setTextSize(2,16f)
                    view.setTextColor(getColor(R.color.mba_money_color))
                    view.setTypeface(Typeface.DEFAULT_BOLD)
                    val str = mContext.getString(R.string.com_buy_cnt_temp)
                    helper.setText(R.id.tv_buy_count, str.format(item.buyCnt))
                }
            }
        }
    }

    /**
     * Scans the list in order and returns the index of the first header whose type equals the
     * argument, or -1 when there is no such header.
     */
    fun fetchPostionByType(type: Int): Int {
        data.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is StudyToolIndex) {
                if (multiItemEntity.type == type) {
                    return index
                }
            }
        }
        return -1
    }

    fun fetchTypeByPostion(pos: Int): Int {
        // The map is built from the data as it stands on the first call and is not rebuilt
        // afterwards.
        if (posOrTypeMap == null) {
            posOrTypeMap = HashMap()
            data.forEachIndexed { index, multiItemEntity ->
                if (multiItemEntity is StudyToolIndex) {
                    posOrTypeMap?.put(index, multiItemEntity.type)
                }
            }
        }
        var type = 0
        var bestKey = -1
        // Keeps the value of the nearest entry whose header index is at or before pos. With
        // headers at 0 and 4, pos 5 matches both, and pos 2 matches only 0. A pos before every
        // header returns 0.
        posOrTypeMap?.forEach {
            if (pos >= it.key && it.key > bestKey) {
                bestKey = it.key
                type = it.value
            }
        }
        logD("lee", "Map $posOrTypeMap  type $type")
        return type
    }

    fun isSlideToBottom(lastPos: Int): Boolean {
        // For an empty list this compares with -1.
        return lastPos == data.size - 1
    }
}
