/*
 * Shows a single scrolling list that mixes section-label rows with course rows, all kept in the
 * one `data` list. `setDataLabelCourse` flattens each label group into its name followed by its
 * courses. `setDataCourse` fills the list with courses only. `getItemViewType` picks a row type
 * from the runtime class of each entry, and `hasImage` chooses which of the two course layouts is
 * used. Both course holders clear every price view and then reveal one by a fixed priority. A tap
 * looks up the entry at the holder's current position and passes it to `onCourseItemClick`.
 */
package com.elrelio.logic.module.course.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.ui.RoundImageView
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.bindTeacher
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setCommonCoverPrice
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.ext.setPinTuanPrice
import com.elrelio.logic.sys.ext.setReduceTimePrice
import com.elrelio.service_lib.api.bean.LabelCourse
import com.elrelio.service_lib.api.bean.TopicCourse

class TopicCourseAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These distinct view-type ids are produced by getItemViewType and matched again in
         * onCreateViewHolder and onBindViewHolder, so all three places must stay in step.
         */
        private const val ITEM_TYPE_LABEL = 1
        private const val ITEM_TYPE_LEFT_IMAGE_COURSE = 2
        private const val ITEM_TYPE_HEAD_PHOTO_COURSE = 3
    }

    // 左图右文展示的列表样式(true), 非左图右文展示的列表样式(false)
    var hasImage = false
    /**
     * Both course holders call this on a tap. While it is null, tapping a course does nothing.
     */
    var onCourseItemClick: ((TopicCourse) -> Unit)? = null
    /**
     * Holds only String label entries and TopicCourse entries, in display order. Any other element
     * type makes getItemViewType throw.
     */
    private val data= ArrayList<Any>()

    /**
     * Replaces the whole list. A null argument leaves the adapter empty, and the full notify
     * rebinds every row.
     */
    fun setDataCourse(courseList: List<TopicCourse>?) {
        this.data.clear()
        courseList?.let { this.data.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * For example, label A with courses c1 and c2 plus label B with c3 becomes ["A", c1, c2, "B",
     * c3], which is five rows. A label with an empty course list still produces its header row.
     */
    fun setDataLabelCourse(labelCourseList: List<LabelCourse>?) {
        this.data.clear()
        labelCourseList?.forEach {
            this.data.add(it.name)
            this.data.addAll(it.courseList)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    /**
     * hasImage is read at each call, so changing it only affects rows whose type is asked for
     * again, such as after a full notify.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is String  -> ITEM_TYPE_LABEL
            is TopicCourse -> if (hasImage) ITEM_TYPE_LEFT_IMAGE_COURSE else ITEM_TYPE_HEAD_PHOTO_COURSE
            else -> error("not find ItemViewType $position")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_LABEL -> LabelHolder(inflater.inflate(R.layout.item_topic_label, parent, false))
            ITEM_TYPE_LEFT_IMAGE_COURSE -> LeftImageTopicCourse(inflater.inflate(R.layout.item_topic_left_image_course, parent, false))
            ITEM_TYPE_HEAD_PHOTO_COURSE -> HeadPhotoTopicCourse(inflater.inflate(R.layout.item_topic_head_photo_course, parent, false))
            else -> error("not find ItemViewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // The branch is chosen by the holder's stored type and not by the entry, so the casts rely
        // on `data` not changing between the type query and the bind without a notify.
        when (holder.itemViewType) {
            ITEM_TYPE_LABEL -> (holder as LabelHolder).bind(item as String)
            ITEM_TYPE_LEFT_IMAGE_COURSE -> (holder as LeftImageTopicCourse).bind(item as TopicCourse)
            ITEM_TYPE_HEAD_PHOTO_COURSE -> (holder as HeadPhotoTopicCourse).bind(item as TopicCourse)
            else -> error("not find ItemViewType $position")
        }
    }

    inner class LabelHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val tv_name : TextView = itemView.findViewById(R.id.tv_name)
        fun bind(item: String) {
            tv_name.text = item
        }
    }

    // 左图右文
    inner class LeftImageTopicCourse(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val iv_new_flag: ImageView = itemView.findViewById(R.id.iv_new_flag)
        private val iv_topic_left_image_cover: RoundImageView = itemView.findViewById(R.id.iv_topic_left_image_cover)
        private val tv_topic_left_image_title: TextView = itemView.findViewById(R.id.tv_topic_left_image_title)
        private val box_topic_left_image_label: FlexboxLayout = itemView.findViewById(R.id.box_topic_left_image_label)
        private val tv_topic_left_image_sold_cnt: TextView = itemView.findViewById(R.id.tv_topic_left_image_sold_cnt)

        // normal price
        private val layout_normal_price: LinearLayout = itemView.findViewById(R.id.layout_normal_price)
        // reduce time price
        private val layout_reduce_time_price: ConstraintLayout = itemView.findViewById(R.id.layout_reduce_time_price)
        // group buy price
        private val tv_group_buy_price: TextView = itemView.findViewById(R.id.tv_group_buy_price)

        init {
            itemView.setOnClickListener {
                // The entry is read at tap time from the holder's current position. The is-check
                // ignores label entries.
                val item = data.getOrNull(bindingAdapterPosition)
                if (item is TopicCourse) {
                    onCourseItemClick?.invoke(item)
                }
            }
        }

        /**
         * The new flag is suppressed for reduce-time courses. INVISIBLE keeps its space in the
         * layout. Unlike the head-photo row, this one always passes false as the first label
         * argument.
         */
        fun bind(item: TopicCourse) {
            tv_topic_left_image_title.text = item.title
            iv_topic_left_image_cover.loadImage(item.imgV51410)
            tv_topic_left_image_sold_cnt.setBuyCount(item.salePrice, item.saleNumName, item.saleNumNameMlk)
            // 新课s
            iv_new_flag.visibility = if (item.flagNew && !item.isReduceTime) View.VISIBLE else View.INVISIBLE
            // label s
            box_topic_left_image_label.bindCourseLabel(
                false,
                item.isPintuan,
                item.limitNum > 0,
                item.trySee,
                item.hbfqFreeNumMax,
                item.skuLabelList
            )
            // Price s
            layout_normal_price.gone()
            layout_reduce_time_price.gone()
            tv_group_buy_price.gone()
            // All three price views are hidden first because recycled holders keep their old
            // visibility. The first true branch wins, so a course that is both group-buy and
            // reduce-time shows only the group price. The reduce-time branch requires
            // reducetimeActive to be non-null, otherwise `!!` throws.
            when {
                // 拼团
                item.isPintuan -> {
                    tv_group_buy_price.visible()
                    tv_group_buy_price.setPinTuanPrice(item.originalPrice, item.originalPriceName, item.salePriceName)
                }
                // 限时降价
                item.isReduceTime -> {
                    layout_reduce_time_price.visible()
                    layout_reduce_time_price.setReduceTimePrice(item.reducetimeActive!!)
                }
                // 普通标价
                else -> {
                    layout_normal_price.visible()
                    // These two lookups search inside layout_normal_price on every bind, taking
                    // the sale and original price views from that container.
                    layout_normal_price.findViewById<TextView>(R.id.tv_sale_price).setCommonCoverPrice(item.salePrice, item.salePriceName)
                    layout_normal_price.findViewById<TextView>(R.id.tv_origin_price).setOriginalPrice(item.originalPrice, item.originalPriceName)
                }
            }
        }
    }

    // 头图
    inner class HeadPhotoTopicCourse(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val iv_new_flag: ImageView = itemView.findViewById(R.id.iv_new_flag)
        private val tv_topic_head_photo_title = itemView.findViewById<TextView>(R.id.tv_topic_head_photo_title)
        private val box_topic_head_photo_label = itemView.findViewById<FlexboxLayout>(R.id.box_topic_head_photo_label)
        private val ll_photo_list = itemView.findViewById<LinearLayout>(R.id.ll_photo_list)
        private val tv_topic_head_photo_sold_cnt = itemView.findViewById<TextView>(R.id.tv_topic_head_photo_sold_cnt)

        // normal price
        private val layout_normal_price: LinearLayout = itemView.findViewById(R.id.layout_normal_price)
        // reduce time price
        private val layout_reduce_time_price: ConstraintLayout = itemView.findViewById(R.id.layout_reduce_time_price)
        // group buy price
        private val tv_group_buy_price: TextView = itemView.findViewById(R.id.tv_group_buy_price)

        init {
            itemView.click {
                // Same tap-time lookup as the left-image holder, but attached through the `click`
                // extension.
                val item = data.getOrNull(bindingAdapterPosition)
                if (item is TopicCourse) {
                    onCourseItemClick?.invoke(item)
                }
            }
        }

        /**
         * The parameter named `data` shadows the adapter's list, so inside this method `data` is
         * the course. This row also passes relaType to setBuyCount and isReduceTime to the labels,
         * and it binds teacher avatars into ll_photo_list.
         */
        fun bind(data: TopicCourse) {
            // 新课s
            iv_new_flag.visibility = if (data.flagNew && !data.isReduceTime) View.VISIBLE else View.INVISIBLE
            // Title s
            tv_topic_head_photo_title.text = data.title
            // Sold count s
            tv_topic_head_photo_sold_cnt.setBuyCount(data.salePrice, data.saleNumName, data.saleNumNameMlk, data.relaType)
            // label s
            box_topic_head_photo_label.bindCourseLabel(
                data.isReduceTime,
                data.isPintuan,
                data.limitNum > 0,
                data.trySee,
                data.hbfqFreeNumMax,
                data.skuLabelList
            )
            // 头像肖像 s
            ll_photo_list.bindTeacher(data.teacherShowList)
            // Price s
            layout_normal_price.gone()
            layout_reduce_time_price.gone()
            tv_group_buy_price.gone()
            // Same price priority as the left-image row: group-buy first, then reduce-time, then
            // the normal sale and original price.
            when {
                // 拼团
                data.isPintuan -> {
                    tv_group_buy_price.visible()
                    tv_group_buy_price.setPinTuanPrice(data.originalPrice, data.originalPriceName, data.salePriceName)
                }
                // 限时降价
                data.isReduceTime -> {
                    layout_reduce_time_price.visible()
                    layout_reduce_time_price.setReduceTimePrice(data.reducetimeActive!!)
                }
                // 普通标价
                else -> {
                    layout_normal_price.visible()
                    layout_normal_price.findViewById<TextView>(R.id.tv_sale_price).setCommonCoverPrice(data.salePrice, data.salePriceName)
                    layout_normal_price.findViewById<TextView>(R.id.tv_origin_price).setOriginalPrice(data.originalPrice, data.originalPriceName)
                }
            }
        }
    }
}
