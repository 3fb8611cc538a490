/*
 * Binds one row of the horizontal section strip shown in fullscreen playback. Each Section gets
 * its title, an optional tag badge, a leading type icon, a trailing status icon and a background
 * and text colour chosen by its kind and state. convert runs on every bind, so each step both sets
 * and clears its view, which keeps a recycled row from showing an earlier section's tag or icon.
 * Live sections go through convertLiveItem, question, paper and datum sections get the normal look
 * with no trailing icon, and all others go through convertVodItem.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Section

/**
 * fullscreen mode
 */
class PlayerChapterAdapter(list: List<Section>) : BaseQuickAdapter<Section, BaseViewHolder>(R.layout.item_player_chapter,list) {

    /**
     * Builds a rounded, solid badge background from a colour string in the section's feature data;
     * every call builds a new drawable.
     */
    private fun getSectionTagBg(color: String): Drawable {
        return ShapeBuilder().apply {
            corner(1.5f.dp)
            solid(color)
        }.build()
    }

    override fun convert(helper: BaseViewHolder, item: Section?) {
        if (item == null) return
        helper.setText(R.id.tv_video_chapter_title, item.title)

        //判断是否显示卡片
        var isFeatureFlag = item.canShowTag() || item.notUpdate()
        // The badge shows when the section has a displayable tag or is not updated. Not-updated
        // wins over the feature styling for background, text colour and text, so a section with
        // both shows the white not-updated label.
        if (isFeatureFlag) {
            helper.setGone(R.id.video_section_title_features, true)
            val video_section_title_features = helper.getView<TextView>(R.id.video_section_title_features)
            val background = if (item.notUpdate()) {
                mContext.drawable(R.drawable.shape_player_course_not_update_section_bg)
            } else {
                getSectionTagBg(item.sectionFeature?.featureBgColor ?: "")
            }
            video_section_title_features.background = background

            if (item.notUpdate()) {
                video_section_title_features.setTextColor(mContext.color(R.color.colorWhite))
            } else {
                //设置标题字体颜色
                item.sectionFeature?.featureFontColor?.let {
                    // With no feature font colour set, the TextView keeps the colour it already
                    // had.
                    video_section_title_features.setTextColor(Color.parseColor(it))
                }
            }
            video_section_title_features.text = if (item.notUpdate()) "未更新" else item.sectionFeature?.featureDesc

        }
        // Hiding the badge here stops a recycled row from keeping the tag of the section it showed
        // before.
        if (!isFeatureFlag) {
            helper.setGone(R.id.video_section_title_features, false)
        }

        //图片
        helper.getView<ImageView>(R.id.iv_chapter_symbol).apply {
            // The leading icon is set and shown only when getIconRes returns a resource; for a
            // section of no known kind it is hidden.
            isVisible = getIconRes(item)?.also {
                setImageResource(it)
            } != null
        }

        when {
            item.isLive -> convertLiveItem(helper, item)
            item.isQues || item.isPaper || item.isDatum -> {
                helper.itemView.isClickable = true
                setNormalItem(helper)
                setSymbolIcon(helper, 0)
            }
            else -> convertVodItem(helper, item)
        }
    }

    private fun getIconRes(item: Section): Int? {
        return when {
            // Order matters: the lock check comes before the type checks. A step-locked video that
            // is not living therefore gets the lock instead of a play icon.
            item.isStepLock && !item.isLiving -> {
                //锁的状态
                R.drawable.icon_section_lock
            }
            item.isVod -> {
                // A playable section that is also the history entry gets the stop icon; every
                // other video gets the play icon.
                when (item.canPlay() && item.isHistory) {
                    true -> R.drawable.ic_land_vod_stop
                    false -> R.drawable.ic_land_vod_player
                }
            }
            item.isQues || item.isPaper -> R.drawable.ic_land_ques
            item.isDatum -> R.drawable.ic_land_pdf
            item.isLive -> R.drawable.ic_land_living
            else -> null
        }
    }

    private fun convertLiveItem(helper: BaseViewHolder, item: Section) {

        // A live row is clickable when it is step-locked or currently living; otherwise it ignores
        // taps.
        if (item.isStepLock) helper.itemView.isClickable = true
        else helper.itemView.isClickable = item.isLiving

        setSymbolIcon(helper, if (item.isLiving) R.drawable.ic_land_player_living else 0)
        setNormalItem(helper)
    }

    private fun convertVodItem(helper: BaseViewHolder, item: Section) {

        //可以点击

        if (item.canPlay()){
            // Playable videos are always clickable, and the history entry gets the playing
            // background. Unplayable ones are clickable only when step-locked and use the greyed
            // disabled look.
            helper.itemView.isClickable = true
            when {
                item.isHistory -> setSelectItem(helper)
                else -> setNormalItem(helper)
            }
        }else{
            helper.itemView.isClickable = item.isStepLock
            setDisabledItem(helper)
        }

        //是否有图标
        setSymbolIcon(helper, when {
            item.hasDownloaded() -> R.drawable.ic_land_player_download
            else -> 0
        })
    }

    /**
     * 设置右侧图标
     * @param holder BaseViewHolder
     * @param iconRes Int
     */
    private fun setSymbolIcon(holder: BaseViewHolder, iconRes: Int) {
        // Any id above zero shows the trailing icon; zero hides the view with GONE, so it leaves
        // no blank space.
        if (iconRes > 0) {
            holder.setGone(R.id.iv_section_type, true)
            holder.setImageResource(R.id.iv_section_type, iconRes)
        } else {
            holder.setGone(R.id.iv_section_type, false)
        }
    }

    /**
     * 不可点击状态
     * @param holder BaseViewHolder
     */
    private fun setDisabledItem(holder: BaseViewHolder) {
        holder.setBackgroundRes(R.id.ll_video_chapter_title, R.drawable.shape_fullscreen_chapter_unlocked_bg)
        holder.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.colorBBBBBB))
    }

    /**
     * 可以点击状态
     * @param holder BaseViewHolder
     */
    private fun setNormalItem(holder: BaseViewHolder) {
        holder.setBackgroundRes(R.id.ll_video_chapter_title, R.drawable.shape_fullscreen_chapter_normal_bg)
        holder.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.colorWhite))
    }

    /**
     * 选中状态
     */
    private fun setSelectItem(holder: BaseViewHolder) {
        holder.setBackgroundRes(R.id.ll_video_chapter_title, R.drawable.shape_fullscreen_chapter_playing_bg)
        holder.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.colorWhite))
    }
}
