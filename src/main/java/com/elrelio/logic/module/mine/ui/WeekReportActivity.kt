/*
 * Shows a user's weekly study report and can share it as an image. parseParam takes weekReportId
 * from the launch URL. loadData then asks the presenter for the profile and the report, which
 * arrive in provideUserInfo and provideWeekReport. To share, the share button is hidden and the QR
 * block shown, and after a short delay the report layout is drawn into a bitmap. The normal state
 * is then restored and the bitmap is handed to ShareImgDialog.
 */
package com.elrelio.logic.module.mine.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.highLightKeyword
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.WeekReportPresenter
import com.elrelio.logic.module.mine.constracts.WeekReportView
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.widget.WeekRepportColumView
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.WeekReportV2
import kotlinx.android.synthetic.main.activity_week_report.*

class WeekReportActivity : BaseMvpActivity<WeekReportPresenter>(), WeekReportView {

    override fun providePresenter(): WeekReportPresenter {
        return WeekReportPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_week_report
    }


    override fun initView() {
        // The normal state shows the share button and hides the QR block; sharing swaps them only
        // for the moment of the capture.
        tv_share.visible()
        rl_qecode.gone()
        // Show the title only once the study time header has scrolled out of view
        scroll_layout.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > tv_study_time.measuredHeight) {
                // Once the scroll offset exceeds the study-time header's height, for example 200
                // against a 150 header, the title appears; scrolling back clears it.
                title_bar.titleTextView.text = getString(R.string.mine_week_report_title)
            } else {
                title_bar.titleTextView.text = ""
            }
        })
        click(title_bar.rightIconView) { view ->
            showShareDialog(view)
        }
        click(tv_share) { view ->
            showShareDialog(view)
        }
    }

    private fun showShareDialog(view: View){
        // The swap makes the captured image include the QR block instead of the share button.
        tv_share.invisible()
        rl_qecode.visible()
        //延迟后截图
        view.postDelayed({
            // The 100 ms delay gives the swapped views time to redraw before capture draws them.
            share()
        }, 100)
    }

    private fun share() {
        capture {
            tv_share.visible()
            rl_qecode.gone()
            // The timestamp in the name keeps each shared report image distinct.
            ShareImgDialog(this, it, true, "learn_report_${System.currentTimeMillis()}").show(
                this
            )
        }
    }

    override fun parseParam() {
        super.parseParam()
        val uri = intent.getStringExtra("url")?.let { Uri.parse(it) }
        uri?.let {
            // If the URL has no weekReportId, the value is whatever getQueryParameterString
            // returns.
            presenter?.weekReportId = it.getQueryParameterString("weekReportId")
        } ?: run {
            // A missing "url" extra leaves the presenter with an empty id instead of a stale one.
            presenter?.weekReportId = ""
        }
    }

    override fun loadData() {
        presenter?.loadUserInfo()
        presenter?.fetchWeekReport()
    }

    override fun provideUserInfo(profile: Profile) {
        tv_user_name.text = profile.profile.nickname
        Glide.with(this).load(profile.profile.avatar)
            .apply(RequestOptions().transform(GlideCircleTransform())).into(iv_user_header)
    }

    override fun provideWeekReport(data: WeekReportV2) {
        tv_week_date.text = data.weekFormatName.toString()
        // Each group of style calls follows the piece it styles: the time value gets the large
        // bold font and primary color, and the suffix gets the small secondary style.
        tv_study_time_value.text = SpanUtils().append(data.courseTimeWeekName).apply {
            setForegroundColor(color(R.color.mba_primary_text_color))
            setFontSize(28, true)
            setTypeface(getFontType(this@WeekReportActivity,"D-DIN-PRO-800-ExtraBold.otf"))
            append(" ")
            append(data.courseTimeWeekSuffix)
            setForegroundColor(color(R.color.mba_second_text_color))
            setFontSize(12, true)
        }.create()
        val str =
            String.format(getString(R.string.mine_week_report_exceed_user),
                data.courseTimeWeekRankName
            )
        tv_exceed_user.text = str.highLightKeyword(
            data.courseTimeWeekRankName,
            color(R.color.mba_money_color)
        )
        // A week with zero questions hides the whole question section, both its title and its
        // counts.
        if (data.quesCntWeek == 0L) {
            tv_ques_title.gone()
            ll_ques.gone()
        } else {
            tv_ques_title.visible()
            ll_ques.visible()
            tv_ques_count.text = data.quesCntWeek.toString()
            tv_ques_count.typeface=getFontType(this,"D-DIN-PRO-800-ExtraBold.otf")
            // The accuracy value is followed by a small "%" styled separately from the number.
            tv_accuracy.text = SpanUtils().append(data.quesCurrectRatio).apply {
                setFontSize(28, true)
                setForegroundColor(color(R.color.mba_primary_text_color))
                setTypeface(getFontType(this@WeekReportActivity,"D-DIN-PRO-800-ExtraBold.otf"))
                append("%")
                setForegroundColor(color(R.color.mba_three_text_color))
                setFontSize(12, true)
            }.create()
        }
        tv_stimulate.text =
            SpanUtils().appendImage(R.drawable.icon_quotation_marks_front)
                .append("\t " + data.stimulateInfo + " \t").apply {
                appendImage(R.drawable.icon_quotation_marks_back)
            }.create()
        week_report_colum.setData(data.dailyList)
    }

    // Draws the report layout into a bitmap once the decor view has been laid out
    private fun capture(drawBitmap: (Bitmap) -> Unit): Boolean {
        // Posting to the decor view runs the drawing after pending layout, so the views have their
        // final sizes; the returned Boolean only reports whether the task was queued.
        return window.decorView.post {
            val views = mutableListOf<View>()
            views.add(cl)
            // The bitmap height is the sum of the listed views' heights; views of 800 and 400
            // would give a 1200-pixel-tall bitmap.
            var totalH = 0
            views.forEach {
                totalH += it.height
            }
            val bitmap = Bitmap.createBitmap(cl.width, totalH, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(resources.getColor(R.color.colorTranslucent))
            canvas.save()
            views.forEach {
                it.draw(canvas)
                // Translating after each draw stacks the views vertically, so a second view would
                // start at y equal to the first view's height.
                canvas.translate(0f, it.height.toFloat())
            }
            canvas.restore()
            drawBitmap(bitmap)
        }
    }

}
