/*
 * Presenter for a learning-report screen that loads report data and turns it into a shareable
 * image. guide takes its data from cache or network, detail and refresh go to the network, and
 * each passes its result to the view through viewNotify and the matching provide callback. detail
 * also stores the response in report. genrateShareView2 reads that stored report, fills the share
 * layout, waits for the circular avatar from loadAvatar and then captures the layout as a bitmap.
 * Because of this, detail must succeed before sharing produces anything; while report is null the
 * share call does nothing.
 */
package com.elrelio.logic.module.study.constracts

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.getSp
import com.elneren.common.ext.isNotNull
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.utils.LayoutCapture
import com.elrelio.logic.sys.widget.LearningReportChartView
import com.elrelio.service_lib.api.bean.StudyReportDetail
import com.elrelio.service_lib.client.ApiClient

class LearningReportPresenter(view: LearningReportView) : BaseRCPresenter<LearningReportView>(view) {

    /**
     * Last report delivered by detail; genrateShareView2 builds the share image only from this
     * value, so the image matches what was last shown.
     */
    var report: StudyReportDetail? = null
    private var shareBitmap: Bitmap? = null

    /**
     * Requests the guide under the STUDY_REPORT_GUIDE key through cacheOrNet and hands its data to
     * provideGuide.
     */
    fun guide() {
        cacheOrNet(
            ApiCache.STUDY_REPORT_GUIDE,
            {
                viewNotify {
                    provideGuide(it.data)
                }
            }
        )
    }

    /**
     * Stores the response in report before notifying the view, so a share started from the
     * displayed detail reads the same data; the end callback always reports provideFinish.
     */
    fun detail(hasAnim: Boolean = false) {
        net(
                ApiCache.STUDY_REPORT_DETAIL, {
            report = it.data
            viewNotify {
                provideDetail(it.data)
            }
        }, finish = {
            viewNotify {
                provideFinish()
            }
        }
        )
    }

    /**
     * Calls studyReportRefresh and, on success, only signals provideRefresh; it neither reloads
     * nor changes report, so new figures appear only after detail is called again.
     */
    fun refresh() {
        request({
            ApiClient.retrofit().studyReportRefresh()
        }, {
            viewNotify {
                provideRefresh()
            }
        }, finish = {
            viewNotify {
                provideFinish()
            }
        }
        )
    }

    /**
     * Produces nothing when either mvpActivity or report is null; otherwise the bitmap arrives
     * later through provideShareImg, after the avatar has loaded or failed.
     */
    fun genrateShareView2() = mvpActivity?.run {
        report?.let { reportDetail ->
            fun createTodayItem(activity: Activity, subjectCount: Int, subjectName: String): TextView {
                val todaySubjectView = TextView(activity)
                todaySubjectView.text = SpanUtils()
                    .append(subjectName)
                    .setFontSize(todaySubjectView.resources.getDimensionPixelSize(R.dimen.textSizeSmall))
                    .setForegroundColor(todaySubjectView.resources.getColor(R.color.mba_second_text_color))
                    .append("\n")
                    .append("${subjectCount}")
                    .setFontSize(todaySubjectView.resources.getDimensionPixelSize(R.dimen.textSize20))
                    .setForegroundColor(todaySubjectView.resources.getColor(R.color.mba_primary_text_color))
                    .setTypeface(todaySubjectView.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                    .create()
                todaySubjectView.gravity = Gravity.CENTER
                // Zero width with weight 1 gives every cell an equal share of the row; for
                // example, two subjects plus the total cell make three cells, each a third of the
                // width.
                val todaySubjectLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                todaySubjectLayoutParams.gravity = Gravity.CENTER
                todaySubjectLayoutParams.weight = 1f
                todaySubjectView.layoutParams = todaySubjectLayoutParams
                // Adds marginSmall of extra spacing between the label line and the count line.
                todaySubjectView.setLineSpacing(todaySubjectView.resources.getDimension(R.dimen.marginSmall), 1f)
                return todaySubjectView
            }

            // Fills every field of the captured share layout from reportDetail and the stored user
            // profile; it runs inside the LayoutCapture bind step, before capture.
            val binder: (View) -> Unit = { v ->

                v.findViewById<TextView>(R.id.tv_share_name).text = UserController.loadUserProfile().profile.nickname

                v.findViewById<TextView>(R.id.tv_share_regist).text =
                        String.format(
                                getString(R.string.mine_learning_report_accompanied_me_for_days), reportDetail.registerSpan
                        )

                v.findViewById<TextView>(R.id.tv_share_day).text = SpanUtils()
                        .append("${reportDetail.totalStudyCnt}")
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setFontSize(resources.getDimension(R.dimen.textSizeLoginPhone).toInt())
                        .append(" ")
                        .append(getString(R.string.mine_learning_report_day_unit))
                        .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                        .create()

                var part1 = ""
                val part2: String

                // Leading number (digits and '.') is styled apart from the unit text after it
                for (word in reportDetail.courseTimeTotalName) {
                    // Stops at the first character that is neither a digit nor '.', so "12.5h"
                    // splits into "12.5" and "h". Text starting with a letter leaves part1 empty
                    // and the whole string in part2, and empty text leaves both parts empty.
                    if (word in '0'..'9' || word == '.') {
                        part1 += word
                    } else {
                        break
                    }
                }

                part2 = reportDetail.courseTimeTotalName.substring(part1.length)

                v.findViewById<TextView>(R.id.tv_share_study_hour).text = SpanUtils()
                        .append(part1)
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setFontSize(resources.getDimension(R.dimen.textSizeLoginPhone).toInt())
                        .append(" ")
                        .append(part2)
                        .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                        .create()

                v.findViewById<TextView>(R.id.tv_share_practice_count).text = SpanUtils()
                        .append("${reportDetail.quesCntTotal}")
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setFontSize(resources.getDimension(R.dimen.textSizeLoginPhone).toInt())
                        .append(" ")
                        .append(getString(R.string.mine_learning_report_ques_count_unit))
                        .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                        .create()

                val points = mutableListOf<LearningReportChartView.ChartPoint>()
                for (time in reportDetail.courseTimeList) {
                    // Each course-time entry becomes a chart point made of its day name and its
                    // time; the list is reversed before being handed to the chart, so the chart
                    // shows the entries in the opposite order from courseTimeList.
                    points.add(LearningReportChartView.ChartPoint(time.studyDayName, time.courseTime))
                }
                points.reverse()
                v.findViewById<LearningReportChartView>(R.id.report_chart_view).setDatasWithAnim(
                        points,
                        0
                )

                v.findViewById<TextView>(R.id.tv_share_last_week_learn).text = reportDetail.courseTimeTotalName
                v.findViewById<TextView>(R.id.tv_share_today_study_time).text =
                        String.format(
                                getString(R.string.mine_learning_report_min_unit),"${reportDetail.todayCourseTime}"
                        )
                v.findViewById<TextView>(R.id.tv_ques_predict_score).text =
                        SpanUtils()
                                .append(getString(R.string.ques_learning_report_ques_total_predict))
                                .setForegroundColor(resources.getColor(R.color.mba_second_text_color))
                                .setFontSize(resources.getDimensionPixelSize(R.dimen.textSizeSmall))
                                .append("\n")
                                .append(reportDetail.predictScoreName)
                                .setFontSize(resources.getDimensionPixelSize(R.dimen.textSize20))
                                .setForegroundColor(resources.getColor(R.color.mba_primary_text_color))
                                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                                .create()
                v.findViewById<TextView>(R.id.tv_ques_pk).text =
                        SpanUtils()
                                .append(getString(R.string.ques_learning_report_ques_beat_user))
                                .setForegroundColor(resources.getColor(R.color.mba_second_text_color))
                                .setFontSize(resources.getDimensionPixelSize(R.dimen.textSizeSmall))
                                .append("\n")
                                .append("${reportDetail.defeatRatio}")
                                .setFontSize(resources.getDimensionPixelSize(R.dimen.textSize20))
                                .setForegroundColor(resources.getColor(R.color.mba_primary_text_color))
                                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                                .append(getString(R.string.percent))
                                .setFontSize(12f.getSp().toInt())
                                .setForegroundColor(resources.getColor(R.color.mba_three_text_color))
                                .create()
                v.findViewById<TextView>(R.id.tv_share_practice).apply {
                    // The count is shown as plain text with the bold number font but no unit.
                    text = "${reportDetail.quesCntTotal}"
                    setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                }
                v.findViewById<TextView>(R.id.tv_share_practice_mistake).apply {
                    // The mistake count uses the same bold font as the practice count beside it.
                    text = "${reportDetail.quesErrorTotal}"
                    setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                }

                // A trailing percent sign is dropped here because it is appended with its own style
                v.findViewById<TextView>(R.id.tv_share_practice_correction).text = SpanUtils().append(
                        if (isNotNull(reportDetail.accuracy.getOrNull(reportDetail.accuracy.lastIndex)) && reportDetail.accuracy.getOrNull(reportDetail.accuracy.lastIndex)?.toString() == getString(R.string.percent)) reportDetail.accuracy.removeSuffix("${reportDetail.accuracy.getOrNull(reportDetail.accuracy.lastIndex)}") else reportDetail.accuracy
                )
                        .setForegroundColor(resources.getColor(R.color.mba_primary_text_color))
                        .setFontSize(resources.getDimensionPixelSize(R.dimen.textSize15))
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .append(getString(R.string.percent))
                        .setFontSize(12f.getSp().toInt())
                        .setForegroundColor(resources.getColor(R.color.mba_three_text_color))
                        .create()
                val containerLayout = v.findViewById<LinearLayout>(R.id.layout_ques_today)
                containerLayout.removeAllViews()
                reportDetail.todaySubjectList.forEach {
                    // The container was emptied just above, so a repeated share never stacks cells
                    // from an earlier report; subject cells keep the order of todaySubjectList.
                    val todaySubjectView = createTodayItem(this@run, it.quesCnt, it.subjectName)
                    containerLayout.addView(todaySubjectView)
                }

                containerLayout.addView(createTodayItem(this@run, reportDetail.todayQuesCnt, getString(R.string.ques_learning_report_total_ques)))

            }

            // Capture is deferred into the avatar callback so the header image is in place before
            // the bitmap is taken. If the avatar fails, drawable is null and the header keeps
            // whatever the layout shows by default.
            loadAvatar(this@run) {
                // The bind block receives the view inflated from layout_learning_report_share2,
                // runs binder on it and then sets the avatar; capture returns a nullable Bitmap.
                val bitmap = LayoutCapture
                        .with(this@run, R.layout.layout_learning_report_share2)
                        .bind { v ->
                            binder(v)
                            it?.let { drawable ->
                                v.findViewById<ImageView>(R.id.iv_share_header).setImageDrawable(drawable)
                            }
                        }
                        .capture()
                // A null capture result is dropped silently, and the view is not notified.
                bitmap?.let {
                    viewNotify {
                        provideShareImg(it)
                    }
                }
            }
        }
        // Makes the run block evaluate to Unit whether or not report was present, so the
        // function's value is Unit or, with no activity, null.
        Unit
    }

    /**
     * Loads the stored user's avatar with a circular transform into a SimpleTarget and reports the
     * outcome to callback: the drawable on success, null on failure. The request is bound to
     * activity, so Glide ties it to that activity's lifecycle.
     */
    private fun loadAvatar(activity: Activity, callback: (Drawable?) -> Unit) {
        Glide.with(activity).load(UserController.loadUserProfile().profile.avatar).apply(RequestOptions().transform(GlideCircleTransform())).into(object : SimpleTarget<Drawable>(){
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // Hands over the transformed drawable, which the share layout sets as the header
                // image.
                callback(resource)
            }

            // The failure path still calls callback with null, so a missing or broken avatar does
            // not block the share image from being captured.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback(null)
            }

        })
    }

}
