/*
 * Builds and keeps updated the landscape bottom bar of the video player. onViewCreated looks up
 * each control in the inflated layout, decides its visibility from style, type and the
 * DynamicState flags, and routes clicks to the controller as PlayerOperationEvent calls. The speed
 * label, bitrate label, handout page number and handout arrows are kept as references so that
 * onChangeSpeed, onChangeBitrate and onProgressChange can update them later. Until onViewCreated
 * has run, those references are null and the updates do nothing. The handout paging state lives in
 * handoutPage and is recomputed from the play progress both at creation and on every progress
 * change.
 */
package com.elrelio.logic.module.player.view

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.HandoutPage
import com.elrelio.logic.module.player.interfac.InterVideoController
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_COURSE
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_EXAM
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_GLOBAL_COURSE
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_INTRO
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_LAND
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_OFFLINE
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_TRY_SEE
import com.elrelio.logic.module.player.mdoel.VOD_STYLE_AD
import com.elrelio.logic.module.player.mdoel.VOD_STYLE_NORMAL
import com.elrelio.service_lib.api.bean.SectionHomeWork

/**
 * controller is nullable, and every operation call goes through ?., so clicks do nothing when it
 * is null.
 */
class LandBottomControl(private val controller: InterVideoController?, private val state: DynamicState) : Control {

    override fun getLayoutId(): Int = R.layout.mba_vod_bottom_land_view

    /**
     * Index into the player_support_bitrate string array; getBitrateString shows a label only for
     * values 0 to 3.
     */
    var curBitrate = 0
    private var handoutPage: HandoutPage = HandoutPage()
    /**
     * Read once at construction; after that only onChangeSpeed changes it.
     */
    private var curSpeed = state.playSpeed()
    private var curSpeedTv: TextView? = null
    /**
     * A getter, so state is asked again on every read; hasInteraction and isInteractionAvailable
     * below are captured once, when the object is built.
     */
    private val hasHandouts get() = state.hasHandouts()
    private val hasInteraction = state.hasInteraction()
    private val isInteractionAvailable = state.isInteractionAvailable()
    private var curBitrateTv: TextView? = null
    private var curHandoutsTv: TextView? = null
    private var handoutsUpIv: ImageView? = null
    private var handoutsDownIv: ImageView? = null
    private var interactionTv: TextView? = null
    /**
     * A getter, so the current homework is read each time onViewCreated runs.
     */
    private val hasHomework: SectionHomeWork? get() = state.homework()

    override fun onViewCreated(view: View, style: Int, type: Int, curProgress: Int) {
        // Must come before the handout views are set up below, because their page text and arrow
        // tints read handoutPage.
        handoutPage = state.handleHandoutPageIndex(curProgress)
        view.findViewById<ImageView>(R.id.iv_next).apply {
            // Shown only when style is 0 and state reports a next control.
            visible(state.hasNextControl() && style == VOD_STYLE_NORMAL)
            click {
                controller?.operation(PlayerOperationEvent.CLICK_NEXT)
                // After the event is sent, state is checked again so the button hides itself once
                // no further next control exists.
                if (!state.hasNextControl()) {
                    gone()
                }
            }
        }
        view.findViewById<ImageView>(R.id.iv_land_to_prot).apply {
            // Visible for every type except 5, 6, 7 and 8.
            isVisible = type != VOD_ENTRANCE_OFFLINE && type != VOD_ENTRANCE_TRY_SEE && type != VOD_ENTRANCE_LAND && type != VOD_ENTRANCE_GLOBAL_COURSE
            click {
                controller?.operation(PlayerOperationEvent.CLICK_NORMAL)
            }
        }
        // 快进15秒
        view.findViewById<ImageView>(R.id.iv_player_forward_15s).adStyle(style).click {
            controller?.operation(PlayerOperationEvent.CLICK_FORWARD_15S)
        }
        // 快退15秒
        view.findViewById<ImageView>(R.id.iv_player_back_15s).adStyle(style).click {
            controller?.operation(PlayerOperationEvent.CLICK_BACK_15S)
        }
        // 视频进度
        view.findViewById<LinearLayout>(R.id.layout_progress_text).isVisible = style == VOD_STYLE_NORMAL
        // 讲义翻页
        view.findViewById<LinearLayout>(R.id.layout_handouts).apply {
            curHandoutsTv = findViewById(R.id.tv_handouts_current)
            // Shown only when style is 0, handouts exist and type is 1; the texts and
            // click listeners are set up either way.
            visible(style == VOD_STYLE_NORMAL && hasHandouts && type == VOD_ENTRANCE_COURSE)
            curHandoutsTv?.text = "${handoutPage.curIndex}"
            findViewById<TextView>(R.id.tv_handouts_total).text = "/${handoutPage.totalIndex}"
            findViewById<ImageView>(R.id.iv_handouts_back).apply {
                handoutsUpIv = this
                changeHandoutPageUpStyle()
                click {
                    // The tap is ignored when no earlier page exists or when
                    // fetchJumpProgressByIndex returns -1; otherwise the returned progress travels
                    // with the page-change event.
                    if (handoutPage.canPageUp) {
                        val progress = state.fetchJumpProgressByIndex(-1)
                        if (progress != -1) {
                            controller?.operation(PlayerOperationEvent.CLICK_HANDOUTS_PAGE_CHANGE, progress)
                        }
                    }
                }
            }
            findViewById<ImageView>(R.id.iv_handouts_forward).apply {
                handoutsDownIv = this
                changeHandoutPageDownStyle()
                click {
                    // Same rule as paging up, with offset 1 to ask for the next page's progress.
                    if (handoutPage.canPageDown) {
                        val progress = state.fetchJumpProgressByIndex(1)
                        if (progress != -1) {
                            controller?.operation(PlayerOperationEvent.CLICK_HANDOUTS_PAGE_CHANGE, progress)
                        }
                    }
                }
            }
        }
        // 播放速度
        view.findViewById<TextView>(R.id.tv_speed).adStyle(style).apply {
            text = getSpeedString(this)
            // Kept so that onChangeSpeed can relabel this view later.
            curSpeedTv = this
            click {
                controller?.operation(PlayerOperationEvent.CLICK_SPEED)
            }
        }
        // 视频码率
        view.findViewById<TextView>(R.id.tv_bitrate).apply {
            // Hidden for type 3, 4 and 7, or when style is 1.
            visible(type != VOD_ENTRANCE_EXAM && type != VOD_ENTRANCE_LAND && type != VOD_ENTRANCE_INTRO && style != VOD_STYLE_AD )
            text = getBitrateString(this)
            curBitrateTv = this
            click {
                // The label can stay visible, but tapping does nothing for type 5 or for a
                // downloaded video.
                if (type != VOD_ENTRANCE_OFFLINE && !isDownloadVideo()) {
                    controller?.operation(PlayerOperationEvent.CLICK_BITRATE)
                }
            }
        }
        // 选集
        view.findViewById<TextView>(R.id.tv_selections).apply {
            visible(type != VOD_ENTRANCE_EXAM && type != VOD_ENTRANCE_LAND && type != VOD_ENTRANCE_INTRO && style != VOD_STYLE_AD )
            click {
                controller?.operation(PlayerOperationEvent.CLICK_SELECTIONS)
            }
        }
        // 视频互动
        view.findViewById<RelativeLayout>(R.id.layout_interaction).apply {
            // Shown only when style is 0, interaction exists and type is neither 4 nor
            // 7.
            visible(style == VOD_STYLE_NORMAL && hasInteraction && type != VOD_ENTRANCE_EXAM && type != VOD_ENTRANCE_LAND)
            if (hasInteraction) {
                // 切换是否开启互动
                val switchIv = findViewById<ImageView>(R.id.iv_interaction)
                // The initial icon comes from the controller's dynamic state and falls back to
                // closed when the controller or its state is null.
                switchInteraction(switchIv, controller?.dynamicState()?.isInteractionState() ?: false)
                // 切换服务器文案
                interactionTv = findViewById(R.id.tv_interaction)
                // The captured availability flag decides the icon's visibility and the text colour
                // once, while the click handler below re-reads state at tap time.
                if (isInteractionAvailable) {
                    switchIv.visible()
                    interactionTv?.apply {
                        setTextColor(color(context, R.color.colorWhite))
                    }
                } else {
                    switchIv.gone()
                    interactionTv?.apply {
                        setTextColor(color(context, R.color.mba_three_text_color))
                    }
                }
                click{
                   // The icon is flipped right after the event is sent, so it shows the requested
                   // state without waiting for the controller.
                   if (state.isInteractionAvailable()){
                       if (state.isInteractionState()) {
                           controller?.operation(PlayerOperationEvent.CLICK_INTERACTION_CLOSE)
                           switchInteraction(switchIv, false)
                       } else {
                           controller?.operation(PlayerOperationEvent.CLICK_INTERACTION_OPEN)
                           switchInteraction(switchIv, true)
                       }
                   }
                }
            }
        }
        // 横屏作业
        view.findViewById<ImageView>(R.id.iv_player_homework).apply {
            // With a homework, the icon is shown, type 1 picks the datum drawable and any other
            // type picks the question drawable; with null, the icon is hidden and no click
            // listener is set.
            hasHomework?.let { homework->
                isVisible = true
                if (homework.homeworkType == 1 ){
                    setImageResource(R.drawable.iv_player_homework_datum)
                }else{
                    setImageResource(R.drawable.iv_player_homework_ques)
                }
                click {
                    controller?.operation(PlayerOperationEvent.CLICK_LAND_HOMEWORK, homework)
                }
            }?: run { isVisible = false }
        }
        // 课程亮点
        view.findViewById<TextView>(R.id.tv_course_highlights).apply {
            // Visibility follows state alone, independent of style and type.
            isVisible = state.hasHighlights()

            click {
                controller?.operation(PlayerOperationEvent.CLICK_SECTION_HIGHLIGHTS)
            }
        }
    }
    /**
     * 切换倍速
     */
    fun onChangeSpeed(speed: Float) {
        // Stores the new speed and relabels the view; if the view was never created, only the
        // stored value changes.
        curSpeed = speed
        curSpeedTv?.apply {
            text = getSpeedString(this)
        }
    }

    /**
     * 切换码率
     */
    fun onChangeBitrate(index: Int) {
        // Stores the index; the label is refreshed only when both the speed and the bitrate views
        // exist.
        curBitrate = index
        curBitrateTv?.apply {
            text = curSpeedTv?.run { getBitrateString(this) }
        }
    }


    /**
     * 切换文案
     */
    private fun switchInteraction(switchIv: ImageView, isOpen: Boolean) {
        // The two checks are exclusive, so exactly one drawable is set per call.
        if (isOpen) {
            switchIv.setImageResource(R.drawable.icon_player_open_interaction)
        }
        if (!isOpen) {
            switchIv.setImageResource(R.drawable.icon_player_close_interaction)
        }
    }

    /**
     * 进度变化
     */
    fun onProgressChange(progress: Int, playableProgress: Int, duration: Int) {
        // Recomputes the page for the new progress, then refreshes the current number and both
        // arrow tints; the total shown at creation is left as it was.
        handoutPage = state.handleHandoutPageIndex(progress)
        curHandoutsTv?.text = "${handoutPage.curIndex}"
        handoutsUpIv?.apply { changeHandoutPageUpStyle() }
        handoutsDownIv?.apply { changeHandoutPageDownStyle() }
    }

    /**
     * 是否下载视频
     */
    private fun isDownloadVideo(): Boolean {
        return state.isDownloadVideo()
    }

    /**
     * 讲义下翻可以点击样式修改
     */
    private fun ImageView.changeHandoutPageDownStyle() {
        // White when paging down is possible, the dimmed colour otherwise; this matches the guard
        // in the forward click handler.
        if (handoutPage.canPageDown) {
            imageTintList = ColorStateList.valueOf(color(context, R.color.colorWhite))
        }
        if (handoutPage.canPageDown.not()) {
            imageTintList = ColorStateList.valueOf(color(context, R.color.mba_second_text_color_tran80))
        }
    }

    /**
     * 讲义上翻可以点击样式修改
     */
    private fun ImageView.changeHandoutPageUpStyle() {
        // Same tinting rule as paging down, driven by canPageUp.
        if (handoutPage.canPageUp) {
            imageTintList = ColorStateList.valueOf(color(context, R.color.colorWhite))
        }

        if (handoutPage.canPageUp.not()) {
            imageTintList = ColorStateList.valueOf(color(context, R.color.mba_second_text_color_tran80))
        }
    }

    /**
     * 获取码率文案
     */
    private fun getBitrateString(textView: TextView?): String {
        // Bounds-checks the array index, so for example curBitrate 4 or -1 yields an empty label
        // instead of an array lookup.
        return if (textView != null && curBitrate <= 3 && curBitrate >= 0) {
            textView.context.resources.getStringArray(R.array.player_support_bitrate)[curBitrate]
        } else {
            ""
        }
    }

    /**
     * 获取倍速文案
     */
    private fun getSpeedString(textView: TextView): String {
        // Matches exact float values; a speed such as 1.25f falls through to else and is labelled
        // with the 1.0 string.
        return when (curSpeed) {
            0.8f -> textView.context.getString(R.string.player_speed_08)
            1.0f -> textView.context.getString(R.string.player_speed_10)
            1.2f -> textView.context.getString(R.string.player_speed_12)
            1.5f -> textView.context.getString(R.string.player_speed_15)
            1.8f -> textView.context.getString(R.string.player_speed_18)
            2.0f -> textView.context.getString(R.string.player_speed_20)
            2.5f -> textView.context.getString(R.string.player_speed_25)
            else -> textView.context.getString(R.string.player_speed_10)
        }
    }

    /**
     * 组件显示样式
     */
    private fun <T : View> T.adStyle(style: Int, init: (T.() -> Unit)? = null): T {
        // Only sets visibility; init, null by default, runs on the view when given, and the view
        // is returned for chaining.
        visible(style == VOD_STYLE_NORMAL)
        init?.invoke(this)
        return this
    }
}
