/*
 * Renders the sections of one chapter for local playback, highlighting the section whose isPlaying
 * flag is set. The playing section gets shape_round_corner_blue_bg and the stop icon; the others
 * get the gray-black background and the play icon. Every row shows the play icon view and the
 * download type icon. LocalPlayerIndexAdapter creates one of these per chapter and handles its
 * clicks.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.SectionModel

class LocalPlayerChapterAdapter(data: List<SectionModel>?) :
    BaseQuickAdapter<SectionModel, BaseViewHolder>(R.layout.item_player_chapter, data) {

    override fun convert(helper: BaseViewHolder, item: SectionModel?) {
        item?.let {
            helper.setText(R.id.tv_video_chapter_title, it.title)
                .setVisible(R.id.iv_chapter_play, true)
                .setBackgroundRes(
                    R.id.ll_video_chapter_title,
                    if (it.isPlaying) R.drawable.shape_round_corner_blue_bg else R.drawable.shape_round_corner_gray_black_bg
                )
                .setImageResource(R.id.iv_chapter_play, if (it.isPlaying) R.drawable.ic_land_vod_stop else R.drawable.ic_land_vod_player)
                .setImageResource(R.id.iv_section_type, R.drawable.ic_video_player_download)
        }
    }
}
