/*
 * Binds one section row of a plan-style course index in fullscreen playback. Each bind first makes
 * the row unclickable, then sets the title and type icon and picks a branch by kind. Live sections
 * go to convertLiveItem, which hands off to convertVodItem when the section is neither off, not
 * updated nor living. Question, paper and datum sections get a plain clickable look, and the rest
 * go to convertVodItem. The highlighted row follows the shared PlayerInfo.playingSection when it
 * is set, and otherwise the section's history flag.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.PlayerInfo
import com.elrelio.service_lib.api.bean.Section

//计划课程，不固定的课程目录adapter
class PlayerPlanChapterAdapter(list: List<Section>):BaseQuickAdapter<Section,BaseViewHolder>(R.layout.item_player_plan_chapter,list) {

    override fun convert(helper: BaseViewHolder, item: Section?) {
        // This reset comes first because views are recycled; the branches below turn clicking back
        // on only for sections that may be opened.
        helper.itemView.isClickable = false
        item?.let { section ->

            helper.setText(R.id.tv_video_chapter_title, section.title)
            //图片
            helper.getView<ImageView>(R.id.iv_chapter_symbol).apply {
                // setSymbolIcon later writes to this same iv_chapter_symbol view. Any icon a
                // branch passes there replaces the type icon set here, and 0 hides it.
                isVisible = getIconRes(section)?.also {
                    setImageResource(it)
                } != null
            }
            when {
                section.isLive -> convertLiveItem(helper, section)
                section.isQues || section.isPaper || section.isDatum -> {

                    helper.itemView.isClickable = true
                    helper.apply {
                        setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.colorWhite))
                            .setGone(R.id.tv_not_update, false)
                        // Passing 0 hides the icon view, so question, paper and datum rows end up
                        // with no icon even though a type icon was set above.
                        setSymbolIcon(this, 0).setUnLockedBg()
                    }
                }
                else -> convertVodItem(helper, section)
            }
        }
    }


    /**
     * 根据类型获取图标
     * @param item Section
     * @return Int?
     */
    private fun getIconRes(item: Section): Int? {
        return when {
            // This lookup has no lock check; the branches show lock state through setSymbolIcon
            // instead.
            item.isVod -> if (item.canPlay() && item.isHistory) R.drawable.ic_land_vod_stop else R.drawable.ic_land_vod_player
            item.isQues || item.isPaper -> R.drawable.ic_land_ques
            item.isDatum -> R.drawable.ic_land_pdf
            item.isLive -> R.drawable.ic_land_living
            else -> null
        }
    }

    /**
     * 直播小节
     * @param helper BaseViewHolder
     * @param item Section
     */
    private fun convertLiveItem(helper: BaseViewHolder, item: Section) {
        val view = helper.itemView
        view.isClickable = false
        helper.setUnLockedBg().setGone(R.id.tv_not_update, false)

        // A day-off or not-updated live section shows the lock icon and a muted title. A
        // step-locked one shows no icon at all: for example, isDayOff with isStepLock true leaves
        // the icon hidden. Among live sections, only a living, bought one becomes clickable.
        if (item.isDayOff || item.notUpdate()) {
            setSymbolIcon(helper, if (item.isStepLock) 0 else R.drawable.ic_state_section_lock)
            helper.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.martini))
        } else if (item.isLiving) {
            if (item.isBuy) {
                view.isClickable = true
                setSymbolIcon(helper, R.drawable.ic_player_index_living)
                helper.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.colorWhite))
            } else {
                setSymbolIcon(helper, R.drawable.ic_state_section_lock)
                helper.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.martini))
            }

        } else {
            // A live section that is neither off, not updated nor living is styled exactly like a
            // video.
            convertVodItem(helper, item)
        }

    }

    /**
     * 视频小节
     * @param helper BaseViewHolder
     * @param item Section
     */
    private fun convertVodItem(helper: BaseViewHolder, item: Section) {

        when {
            // A section counts as playable here only if it is not step-locked; a playable but
            // step-locked section falls through to the branches below.
            item.canPlay() && !item.isStepLock -> {

                logD("playing section can play " + " " + item.title)
                helper.setGone(R.id.tv_not_update, false)
                helper.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.colorWhite))

                helper.itemView.isClickable = true

                when {
                    // When PlayerInfo holds a playing section, only the row with the same id is
                    // highlighted and isHistory is ignored. For example, while section 7 plays, a
                    // history-flagged section 3 gets the unlocked background. With nothing
                    // playing, the history entry is highlighted.
                    PlayerInfo.playingSection != null -> {
                        if (item.id == PlayerInfo.playingSection?.id) {
                            helper.setPlayingBg()
                        } else {
                            helper.setUnLockedBg()
                        }
                    }
                    item.isHistory -> {
                        helper.setPlayingBg()
                    }
                    else -> {
                        helper.setUnLockedBg()
                    }
                }

                //试学、缓存
                when {
                    // The try-out icon takes priority over the downloaded icon when both apply.
                    item.isTry -> setSymbolIcon(helper, R.drawable.ic_chapter_try_fullscreen)
                    //已下载
                    item.downloadState == 4 -> setSymbolIcon(helper, R.drawable.ic_video_player_download)
                    else -> setSymbolIcon(helper, 0)
                }
            }

            //课程未购买
            !item.isBuy -> {
                // An unbought section gets the lock icon and a muted title, and it stays
                // unclickable from the reset in convert.
                logD("playing section is not buy " + " " + item.title)
                helper.setUnLockedBg()
                helper.setGone(R.id.tv_not_update, false)
                setSymbolIcon(helper, R.drawable.ic_state_section_lock)
                helper.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.martini))
            }
            //can not play
            else -> {
                logD("playing section can not play   " + item.canPlay() + "  " + item.isStepLock + "  " + item.title)
                helper.setUnLockedBg()
                // The not-updated label shows only for a section that cannot play and is not
                // step-locked. This branch leaves the icon view as convert set it.
                if (item.isStepLock) {
                    helper.setGone(R.id.tv_not_update, false)

                } else {
                    //显示未更新标签
                    helper.setGone(R.id.tv_not_update, true)
                }
                helper.setTextColor(R.id.tv_video_chapter_title, mContext.color(R.color.martini))
            }
        }
    }

    /**
     * 设置右侧图标
     * @param holder BaseViewHolder
     * @param iconRes Int
     */
    private fun setSymbolIcon(holder: BaseViewHolder, iconRes: Int): BaseViewHolder {
        // Returns the same holder so calls can be chained, as the question branch does with
        // setUnLockedBg.
        return holder.apply {
            if (iconRes > 0) {
                setGone(R.id.iv_chapter_symbol, true)
                setImageResource(R.id.iv_chapter_symbol, iconRes)
            } else {
                setGone(R.id.iv_chapter_symbol, false)
            }
        }
    }

    /**
     * 背景颜色
     * @return BaseViewHolder
     */
    private fun BaseViewHolder.setUnLockedBg(): BaseViewHolder {
        // Returns the holder so calls can be chained; setPlayingBg returns nothing.
        return setBackgroundRes(R.id.ll_video_chapter_title, R.drawable.shape_fullscreen_chapter_unlocked_bg)
    }

    /**
     * 背景颜色
     */
    private fun BaseViewHolder.setPlayingBg() {
        setBackgroundRes(R.id.ll_video_chapter_title, R.drawable.shape_fullscreen_chapter_playing_bg)
    }
}
