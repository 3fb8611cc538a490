/*
 * Shows course search results, optionally as a section with a header on the first row and a more
 * link on the last. setNewData stores the section settings and then hands the list to the base
 * adapter, and convert reads those settings for every row, so they must be set before the data
 * arrives. Each row gets a cover, a possibly highlighted title, label chips, a buy count and
 * exactly one of three price layouts.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.gone
import com.elneren.common.ext.highLightKeyword
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setCommonCoverPrice
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.ext.setPinTuanPrice
import com.elrelio.logic.sys.ext.setReduceTimePrice
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.SearchCourse

class CourseSearchAdapter(searchCourse: List<SearchCourse>?) :
    BaseQuickAdapter<SearchCourse, BaseViewHolder>(R.layout.item_course_search, searchCourse) {

    var searchType = 0
    /**
     * Total hit count, which can differ from data.size; it decides the more link and fills the
     * all-count text.
     */
    private var count = 0// 数据量
    private var typeTitle = "" //搜索类型标题
    private var showSection = false //是否显示搜索类型


    /**
     * An empty keyword turns highlighting off.
     */
    var keyword = ""
    override fun convert(helper: BaseViewHolder, item: SearchCourse?) {
        item?.apply {
            // The section header appears only on row 0 and only when showSection is true.
            helper.setGone(
                R.id.ly_search_section_title,
                showSection && helper.adapterPosition == 0
            )
            //是否超出三条数据
            val more = if (count > 3) {
                helper.bindingAdapterPosition == data.lastIndex && showSection
            } else {
                false
            }
            helper.setGone(R.id.ly_search_item_more, more)
            helper.setText(
                R.id.tv_search_all_count,
                String.format(mContext.getString(R.string.com_all_count_temp), count)
            )
            helper.setText(R.id.tv_search_type_title, typeTitle)
            helper.setText(R.id.tv_cou_title, title)
            helper.getView<ImageView>(R.id.cv_course_img).loadImage(image)

            helper.getView<TextView>(R.id.tv_course_sold_cnt).setBuyCount(salePrice, buyCntName)

            // Registers the more link for the adapter's child-click callback, so the host receives
            // that tap.
            helper.addOnClickListener(R.id.ly_search_item_more)

            //设置搜索关键词高亮
            if (keyword.isNotEmpty()) {
                // If highlighting throws, the error is logged and the plain title is used so the
                // row still shows text.
                try {
                    helper.setText(
                        R.id.tv_cou_title,
                        title.highLightKeyword(
                            keyword,
                            getColor(R.color.colorTheme)
                        )
                    )
                } catch (e: Exception) {
                    e.printErrorLog()
                    helper.setText(R.id.tv_cou_title, title)
                }
            } else {
                helper.setText(R.id.tv_cou_title, title)
            }

            helper.getView<FlexboxLayout>(R.id.box_course_label)
                .bindCourseLabel(
                    isReduceTime = false,
                    isPintTuan = isPintuan,
                    isLimitBuy = limitCnt > 0,
                    trySee = trySee,
                    freeNumMax = hbfqFreeNumMax,
                    skuLabelList = skuLabelList
                )

            //一般价格
            helper.getView<LinearLayout>(R.id.layout_normal_price).gone()
            //拼团价格
            helper.getView<TextView>(R.id.layout_group_buy_price).gone()
            //限时购
            helper.getView<ConstraintLayout>(R.id.layout_reduce_time_price).gone()

            // All three price layouts were hidden just above because rows are recycled; exactly
            // one is then shown, with group-buy taking precedence over time-limited and the normal
            // price as fallback.
            if (isPintuan) {
                helper.getView<TextView>(R.id.layout_group_buy_price).apply {
                    visible()
                    setPinTuanPrice(originalPrice, originalPriceName, salePriceName)
                }
            } else if (isReduceTime) {
                helper.getView<ConstraintLayout>(R.id.layout_reduce_time_price).apply {
                    visible()
                    // Requires reducetimeActive to be non-null whenever isReduceTime is true;
                    // otherwise the !! throws during binding.
                    setReduceTimePrice(reducetimeActive!!)
                }
            } else {
                helper.getView<LinearLayout>(R.id.layout_normal_price).apply {
                    visible()
                    findViewById<TextView>(R.id.tv_sale_price).setCommonCoverPrice(
                        salePrice,
                        salePriceName
                    )
                    findViewById<TextView>(R.id.tv_origin_price).setOriginalPrice(
                        originalPrice,
                        originalPriceName
                    )
                }
            }
        }
    }

    /**
     * The fields are assigned before super.setNewData because that call replaces the data and
     * triggers rebinding that reads them. Defaults give a plain list with no header, no more link
     * and no highlight.
     */
    fun setNewData(
        data: List<SearchCourse>?,
        showSection: Boolean = false,
        searchType: Int = 0,
        typeTitle: String = "",
        count: Int = 0,
        keyword: String = ""
    ) {
        this.keyword = keyword
        this.showSection = showSection
        this.typeTitle = typeTitle
        this.searchType = searchType
        this.count = count
        super.setNewData(data)
    }
}
