/*
 * Binds search results for tools, with an optional section header on the first row and a "more"
 * footer on the last row. Section state lives in private fields that only setNewData assigns.
 * setNewData stores keyword, flags, title and count before handing the list to the base adapter,
 * and convert reads those fields for every row it binds.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.ext.highLightKeyword
import com.elneren.common.util.getColor
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.SearchTools

/**
 * 实用工具搜索列表adapter
 */
class UtilsSearchAdapter(data: List<SearchTools>?) : BaseQuickAdapter<SearchTools, BaseViewHolder>(R.layout.rv_item_discovery_miniprogram, data) {

    /**
     * An empty value shows titles as plain text, while a non-empty value highlights its matches.
     */
    var keyword: String = ""
    private var showSection = false
    private var typeTitle = ""
    private var count = 0
    var searchType = 0

    override fun convert(helper: BaseViewHolder, item: SearchTools?) {
        item?.run {
            // 顶部item，展示title相关的信息
            helper.setGone(R.id.ly_search_section_title, showSection && helper.bindingAdapterPosition == 0)
            // 默认tab,大于3条要展示查看更多
            val tabSection = count > 3 && helper.bindingAdapterPosition == data.lastIndex && showSection
            helper.setGone(R.id.ly_search_item_more, tabSection)
            // 标题数据，搜素搜索结果标题
            helper.setText(R.id.tv_search_type_title, typeTitle)
            // 标题记录，数字
            helper.setText(R.id.tv_search_section_count, String.format(mContext.getString(R.string.com_all_count_temp), count))
            // 类容
            helper.getView<ImageView>(R.id.iv_miniprogram_img).loadImageRoundedCorners(cardImg, 8.dp)
            helper.setText(R.id.tv_miniprogram_subtitle, content)
            helper.setVisible(R.id.iv_miniprogram_new_symbol, newFlag)
            // Registers the footer as a child-click target, so taps on it go to the adapter's
            // item-child click listener.
            helper.addOnClickListener(R.id.ly_search_item_more)
            // 是否关键字高亮
            if (keyword.isNotEmpty()) {
                // If highlighting throws, the error is logged and the plain name is shown instead.
                try {
                    helper.setText(
                        R.id.tv_miniprogram_title,
                        name.highLightKeyword(keyword, getColor(R.color.colorTheme))
                    )
                } catch (e: Exception) {
                    e.printErrorLog()
                    helper.setText(R.id.tv_miniprogram_title, name)
                }
            }
            // Together with the check above, exactly one path sets the title for each keyword
            // state.
            if (keyword.isEmpty()) {
                helper.setText(R.id.tv_miniprogram_title, name)
            }
        }
    }

    fun setNewData(
        data: List<SearchTools>?,
        showSection: Boolean = false,
        searchType: Int = 0,
        typeTitle: String = "",
        count: Int = 0,
        keyword: String = ""
    ) {
        // State is stored before super.setNewData so that rows bound by the refresh see the new
        // values. Omitted arguments reset to defaults and clear the previous section and keyword.
        this.keyword = keyword
        this.showSection = showSection
        this.searchType = searchType
        this.typeTitle = typeTitle
        this.count = count
        super.setNewData(data)
    }
}
