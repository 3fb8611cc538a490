/*
 * Binds the list of in-progress downloads, one MbaDownloadBean per row, showing its progress,
 * section and course names, and a state line whose text, colour and action label depend on
 * downloadState. The iv_download_chapter_state text names the action a tap would take next: pause,
 * continue, start or retry. Before branching on the state, each bind clears the state text's
 * drawables and resets its colour, so a recycled row does not keep another row's styling. editMode
 * is read during binding, so the host must refresh the list after changing it.
 */
package com.elrelio.logic.module.mine.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.byte2FitMemorySize
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.vodDownload.MbaDownloadBean

class DownloadingSectionAdapter(data: MutableList<MbaDownloadBean>?) :
    BaseQuickAdapter<MbaDownloadBean, BaseViewHolder>(R.layout.item_downloading_chapter, data) {

    var editMode = false

    override fun convert(helper: BaseViewHolder, item: MbaDownloadBean?) {
        helper.run {
            item?.let {
                setProgress(R.id.pb_download_chapter_rate, it.percentInt())
                setText(R.id.tv_download_chapter_name, it.sectionName)
                setText(R.id.tv_download_course_name, it.courseName)
                // Every row starts from no compound drawables and the light grey text colour; only
                // the error state replaces that colour.
                getView<TextView>(R.id.tv_download_chapter_state_text).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                setTextColor(R.id.tv_download_chapter_state_text, getColor(R.color.colorLabelGrayLight))
                // Only codes 1, 2, 3 and 5 are handled; for any other code this block sets no
                // action label, state text or bar tint.
                when (it.downloadState) {
                    // 下载中
                    1 -> {
                        setText(R.id.iv_download_chapter_state, mContext.getString(R.string.com_pause))
                        // Non-plus users see the downloaded size and the total size separated by a
                        // slash, each formatted by byte2FitMemorySize. Plus users get the same
                        // sizes, then two spaces and the member tip, with setForegroundColor
                        // following the tip's append.
                        if (!UserController.loadUserProfile().plusUser.plusUser) {
                            setText(
                                R.id.tv_download_chapter_state_text,
                                "${byte2FitMemorySize(it.downloadSize)}/${byte2FitMemorySize(it.fileSize)}"
                            )
                        } else {
                            setText(
                                R.id.tv_download_chapter_state_text,
                                SpanUtils()
                                    .append("${byte2FitMemorySize(it.downloadSize)}/${byte2FitMemorySize(it.fileSize)}")
                                    .append("  ")
                                    .append(mContext.getString(R.string.download_member_tip))
                                    .setForegroundColor(getColor(R.color.colorTheme))
                                    .create()
                            )
                        }
                        // An active download gets its own bar tint; paused, waiting and failed
                        // rows all share a second tint.
                        getView<ProgressBar>(R.id.pb_download_chapter_rate).progressTintList =
                            ColorStateList.valueOf(Color.parseColor("#2066FF"))
                    }
                    // 已暂停
                    3 -> {
                        setText(R.id.iv_download_chapter_state, mContext.getString(R.string.com_continue))
                        setText(R.id.tv_download_chapter_state_text, R.string.download_on_pause)
                        setTextColor(R.id.tv_download_chapter_state_text, getColor(R.color.colorLabelGrayLight))
                        getView<ProgressBar>(R.id.pb_download_chapter_rate).progressTintList =
                            ColorStateList.valueOf(Color.parseColor("#999999"))
                    }
                    // 等待下载
                    2 -> {
                        setText(R.id.iv_download_chapter_state, mContext.getString(R.string.com_start))
                        setText(R.id.tv_download_chapter_state_text, R.string.download_waiting)
                        setTextColor(R.id.tv_download_chapter_state_text, getColor(R.color.colorLabelGrayLight))
                        getView<ProgressBar>(R.id.pb_download_chapter_rate).progressTintList =
                            ColorStateList.valueOf(Color.parseColor("#999999"))
                    }
                    // 下载出错
                    5 -> {
                        setText(R.id.iv_download_chapter_state, mContext.getString(R.string.com_retry))
                        setText(R.id.tv_download_chapter_state_text, R.string.download_err)
                        // The error state is the only one that gives the state text a colour other
                        // than the grey default.
                        setTextColor(R.id.tv_download_chapter_state_text, getColor(R.color.colorMineOrderMoney))
                        getView<ProgressBar>(R.id.pb_download_chapter_rate).progressTintList =
                            ColorStateList.valueOf(Color.parseColor("#999999"))
                    }
                }
                // setGone(true) shows the view, so the checkbox appears only in edit mode, and its
                // checked state mirrors the bean's check flag.
                setGone(R.id.cb_download_check, editMode)
                setChecked(R.id.cb_download_check, it.check)
            }
        }
    }
}
