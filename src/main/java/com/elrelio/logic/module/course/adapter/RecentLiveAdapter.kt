/*
 * Binds a mixed list of RecentLiveTitle headers and RecentLive course rows, choosing each row's
 * layout by its item type. Each course row's tag, button, audience text and live or date area come
 * from its LiveCourse. The constructor's type decides whether the button offers subscribing or
 * playback. After a subscription, onRefreshSubscribeStatus flips the stored flag and rebinds only
 * the affected rows.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.dp
import com.elneren.common.ext.invisible
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.getString
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R

/**
 * type is fixed per adapter: 0 shows subscribe states and 1 shows playback; any other value leaves
 * the button as the recycled view last had it.
 */
class RecentLiveAdapter(private val type: Int, data: MutableList<MultiItemEntity>? = null) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Maps each item type to its layout; an entity whose getItemType returns neither constant has
     * no registered layout here.
     */
    init {
        addItemType(ITEM_TYPE_RECENT_LIVE_TITLE, R.layout.item_recent_live_title)
        addItemType(ITEM_TYPE_RECENT_LIVE, R.layout.item_recent_live)
    }

    /**
     * Built once and shared by every row's button, so rebinding never allocates new drawables.
     */
    private val alreadySubscribeBg: Drawable = ShapeBuilder().apply {
        corner(27f)
        solid("#EDEFF2")
    }.build()

    private val subscribeBg: Drawable = ShapeBuilder().apply {
        corner(27f)
        solid("#DBE6FF")
        stroke("#B7CDFF", 0.5f)
    }.build()

    /**
     * Sets subscribeRemind to 1 on every RecentLive whose relaId equals id and rebinds just those
     * positions; no match changes nothing, and duplicate ids are all updated on the LiveCourse
     * each row holds.
     */
    fun onRefreshSubscribeStatus(id: Int) {
        data.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is RecentLive && multiItemEntity.relaId == id) {
                multiItemEntity.liveCourse.subscribeRemind = 1
                notifyItemChanged(index)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        item ?: return
        when (helper.itemViewType) {
            ITEM_TYPE_RECENT_LIVE -> {
                // The cast holds because only RecentLive reports this item type.
                item as RecentLive
                val liveCourse = item.liveCourse
                helper.setText(R.id.tv_live_title, item.title)
                helper.setText(R.id.tv_live_sub_title, item.subTitle)
                // With this library's setGone, true shows the tag, so it appears for top-listed or
                // free courses; top-listed wins when both hold, e.g. a free top course gets the
                // recommend tag.
                helper.setGone(R.id.iv_tag_recent_live, liveCourse.liveTop || item.salePrice <= 0)
                when {
                    liveCourse.liveTop -> helper.setBackgroundRes(
                        R.id.iv_tag_recent_live,
                        R.drawable.iv_tag_recent_live_recommend
                    )

                    item.salePrice <= 0 -> helper.setBackgroundRes(
                        R.id.iv_tag_recent_live,
                        R.drawable.iv_tag_recent_live_free
                    )
                }
                val btnSubscribe = helper.getView<TextView>(R.id.btn_subscribe_live)
                when (type) {
                    0 -> {
                        // While liveStatus is 1 the button is hidden whatever the subscribe flag
                        // says.
                        if (liveCourse.liveStatus == 1) {
                            btnSubscribe.invisible()
                        } else {
                            btnSubscribe.visible()
                            if (liveCourse.subscribeRemind == 1) {
                                btnSubscribe.setBackground(alreadySubscribeBg)
                                btnSubscribe.text = getString(R.string.course_subscribe_already)
                                btnSubscribe.setTextColor(Color.parseColor("#808080"))
                            } else {
                                btnSubscribe.setBackground(subscribeBg)
                                btnSubscribe.text = getString(R.string.course_subscribe_live)
                                btnSubscribe.setTextColor(Color.parseColor("#2066FF"))
                            }
                        }
                    }

                    1 -> {
                        btnSubscribe.setBackground(subscribeBg)
                        btnSubscribe.text = getString(R.string.see_playback)
                        btnSubscribe.setTextColor(Color.parseColor("#2066FF"))
                    }
                }

                // liveStatus 1 shows the watch count and the living layout and hides the date; any
                // other status shows the buyer or enrollee text and the date instead.
                if (liveCourse.liveStatus == 1) {
                    val userCountTemp =
                        mContext.getString(R.string.live_user_count_temp)
                    val userCount =
                        String.format(userCountTemp, liveCourse.watchLiveCnt.toString())
                    helper.setText(R.id.tv_user_count, userCount)

                    helper.setGone(R.id.layout_living, true)

                    helper.setGone(R.id.tv_live_day, false)

                } else {
                    // Free courses, with salePrice 0 or less, use the enter wording and paid ones
                    // the buy wording, both filled with buyCntName.
                    val userCountTemp =
                        if (item.salePrice <= 0) mContext.getString(R.string.live_user_count_enter)
                        else mContext.getString(R.string.live_user_count_buy)
                    val userCount =
                        String.format(
                            userCountTemp,
                            item.buyCntName
                        )

                    helper.setText(
                        R.id.tv_user_count,
                        userCount
                    )

                    helper.setGone(R.id.layout_living, false)

                    helper.setGone(R.id.tv_live_day, true)

                }

                helper.getView<ImageView>(R.id.iv_living_img).loadImageCircle(liveCourse.liveImage)
                helper.setText(R.id.tv_living_choice, liveCourse.liveTimeName)
                helper.setTypeface(R.id.tv_living_choice, mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                helper.setText(R.id.tv_live_day,liveCourse.liveDateName)
                // Taps on the button reach the adapter's item child click listener rather than the
                // row click.
                helper.addOnClickListener(R.id.btn_subscribe_live)
            }
            ITEM_TYPE_RECENT_LIVE_TITLE -> {
                item as RecentLiveTitle
                helper.setText(R.id.tv_live_title, item.topItemStr)
                val tvTitle = helper.getView<TextView>(R.id.tv_live_title)
                tvTitle.typeface = helper.itemView.context.getFontType("AlimamaShuHeiTi-Bold.ttf")
                helper.setText(R.id.tv_live_title_count, "(${item.count})")


                // The header at position 0 gets 16dp top padding; later headers get 36dp to set
                // them apart from the rows above.
                if (helper.bindingAdapterPosition == 0) {
                    helper.getView<View>(R.id.cl_live_title).setPaddingTop(16.dp)
                } else {
                    helper.getView<View>(R.id.cl_live_title).setPaddingTop(36.dp)
                }
            }
        }
    }


}
