/*
 * Shows a learner's study report screen. The presenter delivers a StudyReportBean through
 * provideReport, and the activity fills a header with avatar, nickname and day count, then a
 * weekly summary of four labels. It also fills five comparison cards whose progress rows set the
 * learner's figures against period and class figures. initView wires pull-to-refresh to the
 * presenter, loadData requests the first report, and finishLoad ends the refresh once loading
 * completes. Every row in a card is given the same maximum, taken from that card's figures, and a
 * zero figure prints as "--".
 */
package com.elrelio.logic.module.study.ui

import android.text.SpannableStringBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.startActivity
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.InsistStudyPresenter
import com.elrelio.logic.module.study.constracts.InsistStudyView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.StudyReportBean
import kotlinx.android.synthetic.main.activity_insist_study_report.*
import java.util.Collections
import per.goweii.statusbarcompat.StatusBarCompat

/**
 * Implements InsistStudyView so the presenter built in providePresenter can push the report back
 * through provideReport and signal the end of loading through finishLoad.
 */
class InsistStudyReportActivity : BaseMvpActivity<InsistStudyPresenter>(), InsistStudyView {

    /**
     * Passes this activity as the view, so the presenter's callbacks arrive in provideReport and
     * finishLoad.
     */
    override fun providePresenter(): InsistStudyPresenter {
        return InsistStudyPresenter(this)
    }

    override fun initView() {
        StatusBarCompat.setIconLight(this)
        // Tapping the report button opens InsistRankingActivity without passing any extras.
        btn_insist_report.click {
            startActivity<InsistRankingActivity>()
        }
        // The pull gesture asks the presenter for fresh data. The spinner keeps running until
        // finishLoad calls finishRefresh; presenter is nullable, so with no presenter the gesture
        // requests nothing.
        swipe_layout.onRefresh {
            presenter?.refresh()
        }
        swipe_layout.setBackgroundRes(R.drawable.study_insist_today_top_bg)
    }

    /**
     * Starts the first load with loadReport, while the swipe gesture uses refresh instead.
     */
    override fun loadData() {
        presenter?.loadReport()
    }

    /**
     * Redraws every view from one report. statisReport and weekReport may be null; numeric figures
     * for bars and "--" checks fall back to 0 through the elvis operator, while the text pieces
     * embed the values as they are.
     */
    override fun provideReport(report: StudyReportBean) {
        ImageLoader.circle(iv_user_avatar, report.avatar)
        tv_user_usn.text = report.nickname
        // The summary is built from three pieces: the study_days_temp sentence formatted with
        // dxName, then joinTimeSpan in a large extra-bold face, then the day word at size 15. Each
        // styling call sits after the piece it belongs to, so keep that order when editing.
        tv_study_summary.text = SpanUtils()
            .append(String.format(getString(R.string.study_days_temp), report.dxName)).setFontSize(
                resources.getDimension(R.dimen.mba_primary_text_size).toInt()
            )
            .append(" ").append(report.joinTimeSpan.toString())
            .setFontSize(resources.getDimension(R.dimen.textSizeLarge).toInt())
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).append(" ")
            .append(getString(R.string.com_day))
            .setFontSize(resources.getDimension(R.dimen.textSize15).toInt()).create()

        val statisReport = report.statisReport
        val weekReport = report.weekReport

        // Pairs the bold this-week heading with weekStartName, wrapped by the com_brackets_temp
        // format, in smaller grey text.
        tv_statistics_title.text = SpanUtils()
            .append(getString(R.string.study_this_week))
            .setFontSize(resources.getDimension(R.dimen.mba_normal_title_size).toInt())
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .setBold().append(" ").append(
                String.format(
                    getString(R.string.com_brackets_temp),
                    weekReport?.weekStartName
                )
            )
            .setFontSize(resources.getDimension(R.dimen.mba_minor_text_size).toInt())
            .setForegroundColor(color(R.color.santas_gray)).create()

        // Weekly labels read as finished over total. For example, taskDayNumFinish 3 and
        // taskDayNumAll 5 give 3 under the title, followed by /5 and the day word.
        tv_task_cnt.text = createWeekReportLabel(
            getString(R.string.study_report_complete),
            weekReport?.taskDayNumFinish.toString(),
            "/${weekReport?.taskDayNumAll}${getString(R.string.com_day)}"
        )
        tv_sign_cnt.text = createWeekReportLabel(
            getString(R.string.study_report_learning_process),
            weekReport?.taskNumFinish.toString(),
            "/${weekReport?.taskNumAll}"
        )
        // Switches to the hour text only above 60 minutes. courseTimeWeek 45 shows 45 with the
        // minute unit, 90 shows courseTimeWeekHour with the hour unit, and exactly 60 stays in
        // minutes. A null hour text becomes an empty number.
        tv_vod_cnt.text = createWeekReportLabel(
            getString(R.string.study_report_vod),
            if ((weekReport?.courseTimeWeek ?: 0) > 60) weekReport?.courseTimeWeekHour
                ?: "" else weekReport?.courseTimeWeek.toString(),
            if ((weekReport?.courseTimeWeek ?: 0) > 60) getString(R.string.com_hour) else getString(
                R.string.com_minute
            )
        )
        tv_exercise_cnt.text = createWeekReportLabel(
            getString(R.string.study_report_exercise),
            weekReport?.quesCntWeek.toString(),
            getString(R.string.study_report_exercise_unit)
        )

        // The four daily-task figures are gathered once so this card's bars can share one maximum.
        // Nulls count as 0 so the list stays a plain List<Int> for getMaxNum.
        val taskAccuracyList = arrayOf(
            statisReport?.taskDayAccuracyMaxDxRole ?: 0,
            statisReport?.taskDayAccuracyMaxClass ?: 0,
            statisReport?.taskDayAccuracyAvgClass ?: 0,
            statisReport?.taskDayAccuracySelf ?: 0
        )
        // For example, figures 90, 80, 60 and 70 give a maximum of 90. That maximum goes to every
        // setDay below, together with each row's own value.
        val taskAccuracyMaxNum = getMaxNum(taskAccuracyList.toList())

        // Adds four rows in order: period max, class max, class average and the learner's own
        // figure. Each addProgress lambda fills a label, a bar and a value text.
        it_task_cnt
            .restView()
            .setTitle(getString(R.string.study_report_complete))
            .setTotal(
                createTotalReportLabel(
                    statisReport?.taskDayNumFinish.toString(),
                    String.format(
                        getString(R.string.study_report_task_label_unit),
                        statisReport?.taskDayNumAll
                    )
                )
            )
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_period_max)
                percent.setDay(taskAccuracyMaxNum, statisReport?.taskDayAccuracyMaxDxRole ?: 0)
                // The value text is built first and then replaced by "--" when the raw figure is
                // 0. A missing or zero figure therefore never prints as 0%.
                value.text = "${statisReport?.taskDayAccuracyMaxDxRole}${getString(R.string.com_percent)}".formatValue(statisReport?.taskDayAccuracyMaxDxRole ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_max)
                percent.setDay(taskAccuracyMaxNum, statisReport?.taskDayAccuracyMaxClass ?: 0)
                value.text = "${statisReport?.taskDayAccuracyMaxClass}${getString(R.string.com_percent)}".formatValue(statisReport?.taskDayAccuracyMaxClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_title)
                percent.setDay(taskAccuracyMaxNum, statisReport?.taskDayAccuracyAvgClass ?: 0)
                value.text = "${statisReport?.taskDayAccuracyAvgClass}${getString(R.string.com_percent)}".formatValue(statisReport?.taskDayAccuracyAvgClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_mine_day)
                percent.setDay(taskAccuracyMaxNum, statisReport?.taskDayAccuracySelf ?: 0)
                value.text = "${statisReport?.taskDayAccuracySelf}${getString(R.string.com_percent)}".formatValue(statisReport?.taskDayAccuracySelf ?: 0)
            }

        val signAccuracyList = arrayOf(
            statisReport?.taskAccuracyMaxDxRole ?: 0,
            statisReport?.taskAccuracyMaxClass ?: 0,
            statisReport?.taskAccuracyAvgClass ?: 0,
            statisReport?.taskAccuracySelf ?: 0
        )
        val signAccuracyMaxNum = getMaxNum(signAccuracyList.toList())

        // Uses the same four-row layout as the daily-task card but with the taskAccuracy figures.
        // restView is called before the title and rows are set.
        it_sign_cnt
            .restView()
            .setTitle(getString(R.string.study_report_learning_process))
            .setTotal(
                createTotalReportLabel(
                    statisReport?.taskNumFinish.toString(),
                    "/${statisReport?.taskNumAll}"
                )
            )
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_period_max)
                percent.setDay(signAccuracyMaxNum, statisReport?.taskAccuracyMaxDxRole ?: 0)
                value.text = "${statisReport?.taskAccuracyMaxDxRole}${getString(R.string.com_percent)}".formatValue(statisReport?.taskAccuracyMaxDxRole ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_max)
                percent.setDay(signAccuracyMaxNum, statisReport?.taskAccuracyMaxClass ?: 0)
                value.text = "${statisReport?.taskAccuracyMaxClass}${getString(R.string.com_percent)}".formatValue(statisReport?.taskAccuracyMaxClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_title)
                percent.setDay(signAccuracyMaxNum, statisReport?.taskAccuracyAvgClass ?: 0)
                value.text = "${statisReport?.taskAccuracyAvgClass}${getString(R.string.com_percent)}".formatValue(statisReport?.taskAccuracyAvgClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_mine_progress)
                percent.setDay(signAccuracyMaxNum, statisReport?.taskAccuracySelf ?: 0)
                value.text = "${statisReport?.taskAccuracySelf}${getString(R.string.com_percent)}".formatValue(statisReport?.taskAccuracySelf ?: 0)
            }

        // Course time is compared in raw minutes, so bar length follows minutes even when a row
        // prints its value in hours. For example, 120 against 30 gives a maximum of 120.
        val vodAccuracyList = arrayOf(
            statisReport?.courseTimeAvgClass ?: 0,
            statisReport?.courseTimeTotal ?: 0
        )
        val vodAccuracyMaxNum = getMaxNum(vodAccuracyList.toList())

        // The total uses the same 60-minute switch as the weekly label, choosing
        // courseTimeTotalHour and the hour unit only above 60.
        it_vod_cnt
            .restView()
            .setTitle(getString(R.string.study_report_vod_time))
            .setTotal(
                createTotalReportLabel(
                    if ((statisReport?.courseTimeTotal ?: 0) > 60) statisReport?.courseTimeTotalHour
                        ?: "" else statisReport?.courseTimeTotal.toString(),
                    if ((statisReport?.courseTimeTotal
                            ?: 0) > 60
                    ) getString(R.string.com_hour) else getString(R.string.com_minute)
                )
            )
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_title)
                percent.setDay(
                    vodAccuracyMaxNum,
                    statisReport?.courseTimeAvgClass ?: 0
                )
                // The number and the unit are chosen by the same test on courseTimeAvgClass. For
                // example, 120 prints courseTimeAvgClassHour with the hour unit, while 30 prints
                // 30 with the minute unit. formatValue still checks the raw minutes, so 0 prints
                // "--".
                value.text = "${if ((statisReport?.courseTimeAvgClass ?: 0) > 60) statisReport?.courseTimeAvgClassHour else statisReport?.courseTimeAvgClass}${if ((statisReport?.courseTimeAvgClass
                        ?: 0) > 60
                ) getString(R.string.com_hour) else getString(R.string.com_minute)}"
                    .formatValue(statisReport?.courseTimeAvgClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_mine_hour)
                percent.setDay(
                    vodAccuracyMaxNum,
                    statisReport?.courseTimeTotal ?: 0
                )
                value.text = "${if ((statisReport?.courseTimeTotal ?: 0) > 60) statisReport?.courseTimeTotalHour else statisReport?.courseTimeTotal}${if ((statisReport?.courseTimeTotal
                        ?: 0) > 60
                ) getString(R.string.com_hour) else getString(R.string.com_minute)}"
                    .formatValue(statisReport?.courseTimeTotal ?: 0)
            }

        // Compares the class average with the learner's total question count. For example, 200 and
        // 150 make 200 the shared maximum for both bars.
        val exerciseAccuracyList = arrayOf(
            statisReport?.quesCntAvgClass ?: 0,
            statisReport?.quesCntTotal ?: 0
        )
        val exerciseAccuracyMaxNum = getMaxNum(exerciseAccuracyList.toList())

        it_ques_cnt
            .restView()
            .setTitle(getString(R.string.study_report_exercise_label))
            .setTotal(
                createTotalReportLabel(
                    statisReport?.quesCntTotal.toString(),
                    getString(R.string.study_report_exercise_unit)
                )
            )
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_title)
                percent.setDay(
                    exerciseAccuracyMaxNum,
                    statisReport?.quesCntAvgClass ?: 0
                )
                value.text = "${statisReport?.quesCntAvgClass}${getString(R.string.study_report_exercise_unit)}".formatValue(statisReport?.quesCntAvgClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_mine_ques)
                percent.setDay(exerciseAccuracyMaxNum, statisReport?.quesCntTotal ?: 0)
                value.text = "${statisReport?.quesCntTotal}${getString(R.string.study_report_exercise_unit)}".formatValue(statisReport?.quesCntTotal ?: 0)
            }

        // Accuracy figures are whole percentages. The total label appends a literal % rather than
        // the com_percent string used by the task cards.
        val correctAccuracyList = arrayOf(
            statisReport?.quesAccuracyAvgClass ?: 0,
            statisReport?.quesAccuracy ?: 0
        )
        val correctAccuracyMaxNum = getMaxNum(correctAccuracyList.toList())

        it_correct_cnt
            .restView()
            .setTitle(getString(R.string.study_report_total_accuracy))
            .setTotal(createTotalReportLabel("${statisReport?.quesAccuracy}", "%"))
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_total_class_title)
                percent.setDay(
                    correctAccuracyMaxNum,
                    statisReport?.quesAccuracyAvgClass ?: 0
                )
                value.text =
                    "${statisReport?.quesAccuracyAvgClass}%".formatValue(statisReport?.quesAccuracyAvgClass ?: 0)
            }
            .addProgress { provider, percent, value ->
                provider.text = getString(R.string.study_report_mine_accuracy)
                percent.setDay(correctAccuracyMaxNum, statisReport?.quesAccuracy ?: 0)
                value.text =
                    "${statisReport?.quesAccuracy}%".formatValue(statisReport?.quesAccuracy ?: 0)
            }
    }

    /**
     * Collections.max throws on an empty list, but every caller passes a fixed list of two or four
     * items, so a maximum always exists. An all-zero card passes 0 as the maximum to setDay.
     */
    private fun getMaxNum(array: List<Int>) = Collections.max(array)

    /**
     * Builds a two-line label: a small grey title, a line break, then the value in a 24-size
     * extra-bold face, followed by a space and a small unit. Only the four weekly figures use it.
     */
    private fun createWeekReportLabel(
        title: String,
        data: String,
        unit: String
    ): SpannableStringBuilder {
        return SpanUtils()
            .append(title)
            .setForegroundColor(color(R.color.mba_second_text_color))
            .setFontSize(resources.getDimension(R.dimen.textSizeTiny).toInt())
            .append("\n").append(data)
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .setFontSize(resources.getDimension(R.dimen.textSize24).toInt())
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .append(" ").append(unit)
            .setForegroundColor(color(R.color.colorLabelGrayLight))
            .setFontSize(resources.getDimension(R.dimen.textSizeTiny).toInt())
            .setForegroundColor(color(R.color.mba_prompt_text_color))
            .create()
    }

    /**
     * One-line variant for card totals: a large extra-bold number, a space, then a small
     * prompt-coloured unit. It has no title because each card sets its own through setTitle.
     */
    private fun createTotalReportLabel(data: String, unit: String): SpannableStringBuilder {
        return SpanUtils()
            .append(data)
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .setFontSize(resources.getDimension(R.dimen.textSizeCoupon1).toInt())
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .append(" ").append(unit)
            .setForegroundColor(color(R.color.mba_prompt_text_color))
            .setFontSize(resources.getDimension(R.dimen.textSizeTiny).toInt())
            .create()
    }

    /**
     * Runs when loading ends and stops the swipe spinner started by the pull gesture wired in
     * initView.
     */
    override fun finishLoad() {
        swipe_layout.finishRefresh()
    }

    // Shows "--" instead of the text when the value is zero
    private fun String.formatValue(value: Int): String {
        // The check is on the int passed in, not on the text. A null figure that the caller maps
        // to 0 therefore also prints "--", and any non-zero value, including a negative one, keeps
        // the text.
        return if (value == 0) "--" else this
    }

    /**
     * Supplies the layout whose synthetic view ids, such as swipe_layout and it_task_cnt, this
     * activity uses directly.
     */
    override fun provideViewRes(): Int {
        return R.layout.activity_insist_study_report
    }

    /**
     * This screen opts out of the event bus, so all of its data arrives through the presenter
     * callbacks.
     */
    override fun useEventBus(): Boolean {
        return false
    }
}
