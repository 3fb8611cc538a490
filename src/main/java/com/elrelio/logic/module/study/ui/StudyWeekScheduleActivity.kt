/*
 * Shows a weekly study schedule image that the presenter produces, and lets the user share it or
 * ask the presenter to save it. loadData takes a date from the routing uri or from the KEY_DATE
 * extra and hands it to the presenter's weekScheduleTable. The presenter then calls back this
 * view's weekScheduleTable, which loads the presenter's imgFilePath into the pinch-zoomable view
 * with Glide. The loading dialog is hidden whether that load succeeds or fails. Sharing reads the
 * same imgFilePath, so it does nothing until the presenter has set it.
 */
package com.elrelio.logic.module.study.ui

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.glideContinueLoading
import com.elrelio.common.ui.PinchImageView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.module.study.constracts.StudyWeekSchedulePresenter
import com.elrelio.logic.module.study.constracts.StudyWeekScheduleView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.utils.serverTime
import com.misalix.router.getToMbaUri

class StudyWeekScheduleActivity : BaseMvpActivity<StudyWeekSchedulePresenter>(), StudyWeekScheduleView {



    override fun initView() {
        // The title bar's right icon is the share entry point.
        findViewById<SimpleTitleBar>(R.id.title_bar).rightIconView.click {
            showShareDialog()
        }
        findViewById<TextView>(R.id.tv_save).click {
            presenter?.saveImage()

        }
    }

    override fun loadData() {
        presenter?.let {
            // When opened through a uri, the date comes only from its query
            val toMbaUri = getToMbaUri(intent)
            // If a uri is present but has no date parameter, date is null and the KEY_DATE extra
            // is not consulted.
            val date = if (toMbaUri != null) toMbaUri.getQueryParameter("date")
                else intent?.getStringExtra(KEY_DATE)
            it.weekScheduleTable(date ?: "")
        }

    }

    private fun showShareDialog() {
        // Returns early while no image path exists yet, so tapping share before the table is ready
        // does nothing.
        if (presenter == null || presenter?.getImgFilePath() == null) return
        val imgFile = presenter?.getImgFilePath()!!
        // The bitmap is decoded from the saved image file, and the current server time is passed
        // as a string.
        ShareImgDialog(this,
            ImageUtils.getBitmap(imgFile),
            false,
            serverTime().toString(),
            true
        )
            .setShareListener(object : OnShareListener {
                // All share callbacks are empty, so the share outcome has no effect on this
                // screen.
                override fun onStart(channel: String) {
                }

                override fun onSuccess(channel: String) {

                }

                override fun onCancel() {

                }

                override fun onFail() {

                }

                override fun onFinish() {

                }
            })
            .show()
    }

    companion object {
        const val KEY_DATE = "date"
    }

    override fun providePresenter(): StudyWeekSchedulePresenter {
        return StudyWeekSchedulePresenter(this)
    }

    override fun provideViewRes(): Int = R.layout.activity_study_week_schedule

    override fun useEventBus(): Boolean = false
    override fun weekScheduleTable() {
        val pinchImageView = findViewById<PinchImageView>(R.id.iv_table)
        // A missing presenter or path becomes an empty string rather than null.
        val coverUrl = presenter?.getImgFilePath() ?: ""
        // The load runs only when glideContinueLoading returns true; otherwise nothing here hides
        // the loading dialog.
        pinchImageView?.takeIf { glideContinueLoading(it) }?.let {
            Glide.with(it.context).load(coverUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                    ): Boolean {
                        e?.printStackTrace()
                        hideLoadingDialog()
                        // Returning false leaves failure handling to Glide's default behaviour.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide put the drawable into the view as usual.
                        hideLoadingDialog()
                        return false
                    }
                }).into(it)
        }
    }

}
