/*
 * Builds a bottom sheet that lets the user pick a week from the given list on a wheel and then
 * opens the weekly schedule screen for that week. The close icon only dismisses. The create button
 * dismisses and, when the list is not empty, passes the selected entry's weekStart as the "date"
 * extra. The wheel is configured on the first bind only, so later binds keep the user's selection.
 */
package com.elrelio.logic.module.study.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.R
import com.elrelio.logic.module.study.ui.StudyWeekScheduleActivity
import com.elrelio.service_lib.api.bean.WeekScheduleBean
import com.elrelio.timepicker.config.PickerConfig
import com.elrelio.timepicker.wheel.WheelView
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.ext.AnimatorStyle
import per.goweii.anylayer.ext.SimpleAnimatorCreator
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.setContentView
import per.goweii.anylayer.ktx.setGravity

/**
 * 学习---计划
 */
fun Context.weekScheduleDialog(scheduleBean: List<WeekScheduleBean>) =
    AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_week_schedule)
        .setGravity(Gravity.BOTTOM)
        .backgroundDimDefault()
        .contentAnimator(SimpleAnimatorCreator(AnimatorStyle.BOTTOM))
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doOnClickToDismiss(R.id.tv_create_schedule) {
            if (scheduleBean.isNotEmpty()) {
                // Uses index 0 when the wheel cannot be found. Otherwise the wheel's current item
                // indexes scheduleBean directly.
                val index = contentView?.findViewById<WheelView>(R.id.week_picker)?.currentItem?:0
                internalStartActivity<StudyWeekScheduleActivity>("date" to scheduleBean[index].weekStart)
            }
        }
        .doBindData {
            contentView?.run {
                // 初始化周选择器，仅在尚未设置适配器时执行
                if (findViewById<WheelView>(R.id.week_picker).viewAdapter == null) {
                    val weekPickerView = findViewById<WheelView>(R.id.week_picker)
                    // The adapter shows each entry's weekIndexName in a non-cyclic wheel, with the
                    // theme color for the selected row, grey for the others, and text size 16.
                    WheelTextAdapter(this@weekScheduleDialog, scheduleBean).apply {
                        setConfig(PickerConfig().apply {
                            this.cyclic = false
                            this.mWheelTVSelectorColor = this@weekScheduleDialog.color(R.color.colorTheme)
                            this.mWheelTVNormalColor = Color.parseColor("#C5C7CB")
                            this.mWheelTVSize = 16
                            this.middleDivisionColor = 0
                            this.mThemeColor = Color.parseColor("#C5C7CB")
                        })
                    }.also {
                        weekPickerView.viewAdapter = it
                    }

                    // Starts on the first entry flagged curWeek. A null curWeek counts as not
                    // current, because the test is == true.
                    weekPickerView.currentItem = scheduleBean.indexOfFirst { it.curWeek == true }
                }
            }
        }
