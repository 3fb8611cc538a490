/*
 * Binds a mixed schedule list of live-course tasks (type 1) and gxt course tasks (type 2), each
 * with its own layout. convert dispatches on itemType, and each helper reads only the matching
 * nested task, skipping the row when that task is null. Live rows switch the button text, the
 * entry arrow and a Lottie live symbol according to liveStatus.
 */
package com.elrelio.logic.module.mine.adapter

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ScheduleTask

class MineScheduleAllAdapter(data: MutableList<ScheduleTask>) :
    BaseMultiItemQuickAdapter<ScheduleTask, BaseViewHolder>(data) {

    init {
        // 1: live course task, 2: gxt course task
        addItemType(1, R.layout.item_living_schedule)
        addItemType(2, R.layout.item_gxt_schedule)
    }

    override fun convert(helper: BaseViewHolder, item: ScheduleTask?) {
        item?.apply {
            // Any type other than 2, not only 1, is bound as a live task.
            if (item.itemType == 2) {
                convertGxtTask(helper, item)
            } else {
                convertLiveTask(helper, item)
            }
        }
    }

    private fun convertGxtTask(helper: BaseViewHolder, item: ScheduleTask) {
        item.gxtCourseTask?.apply {
            helper.setText(R.id.tv_schedule_gxt_title, gxtTitle)
            helper.setText(R.id.tv_schedule_gxt_sub_title, taskTitle)
            // setVisible hides with INVISIBLE, so the button and the arrow keep their space and
            // swap in place.
            if (this.isFinishDay) {
                helper.setVisible(R.id.tv_schedule_gxt_btn, true)
                helper.setVisible(R.id.iv_schedule_gxt_enter, false)
            } else {
                helper.setVisible(R.id.tv_schedule_gxt_btn, false)
                helper.setVisible(R.id.iv_schedule_gxt_enter, true)
            }
        }
    }

    private fun convertLiveTask(helper: BaseViewHolder, item: ScheduleTask) {
        item.liveCourseTask?.apply {
            helper.setText(R.id.tv_schedule_course_title, courseTitle)
            helper.setText(R.id.tv_schedule_course_sub_title, sectionTitle)
            helper.setText(R.id.tv_schedule_course_living_time, liveTime)
            // Status 1 shows the button with the watch-living text and plays the symbol; 3 shows
            // it with the replay text and hides the symbol; any other value hides the button and
            // shows the entry arrow instead.
            when (liveStatus) {
                1 -> {
                    helper.setGone(R.id.tv_schedule_living_btn, true)
                    helper.setGone(R.id.iv_enter, false)
                    helper.setText(R.id.tv_schedule_living_btn, R.string.mine_learning_schedule_living_watch_living)
                    helper.setGone(R.id.ly_schedule_living_symbol, true)
                    helper.getView<LottieAnimationView>(R.id.iv_schedule_living_symbol).playAnimation()
                }
                3 -> {
                    helper.setGone(R.id.tv_schedule_living_btn, true)
                    helper.setGone(R.id.iv_enter, false)
                    helper.setText(R.id.tv_schedule_living_btn, R.string.mine_learning_schedule_task_watch_replay)
                    helper.setGone(R.id.ly_schedule_living_symbol, false)
                    // Cancelling in every branch other than status 1 stops an animation that a
                    // recycled row may still be running from an earlier status-1 bind.
                    helper.getView<LottieAnimationView>(R.id.iv_schedule_living_symbol).cancelAnimation()
                }
                else -> {
                    helper.setGone(R.id.tv_schedule_living_btn, false)
                    helper.setGone(R.id.iv_enter, true)
                    helper.setGone(R.id.ly_schedule_living_symbol, false)
                    helper.getView<LottieAnimationView>(R.id.iv_schedule_living_symbol).cancelAnimation()
                }
            }
        }
    }
}
