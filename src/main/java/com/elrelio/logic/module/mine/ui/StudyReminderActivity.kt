/*
 * Shows the everyday study reminder and lets the user add, review or cancel it. After the layout
 * is built, loadData asks the presenter for reminder info. The presenter answers through one of
 * two view callbacks: hasSetEverydayReminder shows the cancel panel with the time and weekday
 * labels, and notSetEverydayReminder shows the add panel. An event-bus subscription asks for the
 * same info again when event 138 arrives, so the screen refreshes after reminders change
 * elsewhere. Cancelling asks for confirmation in a dialog before the presenter is told to close
 * the reminder.
 */
package com.elrelio.logic.module.mine.ui

import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.StudyReminderPresenter
import com.elrelio.logic.module.mine.constracts.StudyReminderView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildMsgDialog
import kotlinx.android.synthetic.main.activity_study_reminder.*
import org.simple.eventbus.Subscriber

/**
 * 学习提醒
 */
class StudyReminderActivity : BaseMvpActivity<StudyReminderPresenter>(), StudyReminderView {

    /**
     * The presenter is given this activity as its view, so its results arrive in the callbacks
     * below.
     */
    override fun providePresenter(): StudyReminderPresenter = StudyReminderPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_study_reminder

    override fun initView() {
        cl_this_week_plan.click {
            internalStartActivity(this@StudyReminderActivity, StudyPlanReminderActivity::class.java, arrayOf())
        }
    }

    override fun loadData() {
        // The presenter is nullable, so nothing is requested while it is absent.
        presenter?.reminderInfo()
    }

    override fun useEventBus(): Boolean = true

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Every event ID other than 138 is ignored.
        when (event.eventId) {
            // reminder settings changed
            BusEvent.EVENT_NEED_REFRESH_STUDY_REMINDER -> {
                presenter?.reminderInfo()
            }
        }
    }

    /**
     * The two panels are switched as a pair, so only one of them is visible at a time.
     */
    override fun hasSetEverydayReminder(time: String, weeks: List<String>) {
        cl_cancel_everyday_reminder.visible()
        cl_add_everyday_reminder.gone()

        // 周标签
        createWeekLabelInContainer(weeks)
        // The listener is bound here rather than in initView because this button belongs to the
        // panel that appears only once a reminder exists.
        btn_cancel_reminder.click {
            closeReminder()
        }
        btn_cancel_reminder.background = ShapeBuilder().apply {
            solid("#FFEDEEF1")
            corner(6f)
            stroke("#FFD4DBEB", 0.5f)
        }.build()
        tv_reminder_time.text = time
    }

    override fun notSetEverydayReminder() {
        cl_add_everyday_reminder.visible()
        cl_cancel_everyday_reminder.gone()

        cl_add_everyday_reminder.click {
            internalStartActivity(this@StudyReminderActivity, ReminderActivity::class.java, arrayOf())
        }
    }

    /**
     * Clearing the container first means that a refresh replaces the labels instead of adding
     * duplicates, and an empty list leaves the container empty. For example, ["Mon", "Wed"]
     * produces two pill labels, each followed by an 8dp right margin.
     */
    private fun createWeekLabelInContainer(weeks: List<String>) {
        fun createWeekLabel(text: String): TextView {
            return TextView(this).apply {
                this.textSize = 13f
                this.text = text
                this.setTextColor(this@StudyReminderActivity.color(R.color.mba_theme_normal_color))
                this.background = ShapeBuilder().apply {
                    solid("#FFF0F5FF")
                    corner(20f)
                }.build()
                this.setPadding(8.dp, 3.dp, 8.dp, 4.dp)
                this.layoutParams = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.rightMargin = 8.dp
                }
            }
        }

        week_label_container.run {
            removeAllViews()
            for (week in weeks) {
                week_label_container.addView(createWeekLabel(week))
            }
        }
    }

    private fun closeReminder() {
        // The presenter's closeReminder runs only if the dialog invokes the lambda. If
        // buildMsgDialog returns null, no dialog appears and the reminder stays as it is.
        buildMsgDialog(
            this,
            R.string.mine_reminder_close,
            R.string.mine_reminder_continue_close,
            R.string.mine_reminder_continue_not_close,
            {
                presenter?.closeReminder()
            }
        )?.show()
    }
}
