/*
 * Loads the daily reading list and runs its study-status filter popup. parseUrlParam must run
 * first: it pulls the practice id from a route URL and passes any title to the view. dailyReading
 * then requests one page using the current filter flag, offset and limit, and sends the result or
 * the error to the view through viewNotify. Choosing a filter in the popup resets the offset,
 * stores the new flag, reloads, closes the popup and updates the filter icon.
 */
package com.elrelio.logic.module.discover.constracts

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.widget.PopupWindowCompat
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.util.click
import com.elneren.common.util.getNavBarHeight
import com.elneren.common.util.isNavBarVisible
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.DailyReading
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.RouterRegex

class DailyReadingPresenter(view: DailyReadingView) : BaseRCPresenter<DailyReadingView>(view) {

    private var filterDialog: PopupWindow? = null
    var headerDailyReading: DailyReading? = null
    /**
     * Paging start sent with limit; the filter listener resets it to 0 so a new filter starts from
     * the first page.
     */
    var offset = 0
    private var popView: View? = null
    val limit = 10
    /**
     * Stays empty unless the URL path matches the daily practice route; while empty, dailyReading
     * sends no request.
     */
    private var dailyPracticeId: String = ""

    /**
     * 过滤key
     * -1-全部，0-未学习，1-已学习
     */
    private var studyFilterFlag = -1

    var mTitle = ""

    fun parseUrlParam(url: String) {
        val uri = Uri.parse(url)
        val path = uri.path
        val title = uri.getQueryParameter("title")
        if (path != null) {
            dailyPracticeId = when {
                // Splitting on "/" leaves an empty first element, so for "/a/123" the parts are
                // "", "a", "123" and index 2 gives "123".
                RouterRegex.DAILY_PRACTICE.isMatch(path) -> path.split("/")[2]
                else -> ""
            }
        }
        viewNotify {
            // A missing or empty title leaves mTitle and the view's title unchanged.
            if (!title.isNullOrEmpty()) {
                mTitle = title
                provideTitle(title)
            }
        }
    }

    /**
     * 获取每日一读相关接口
     */
    fun dailyReading() {
        if (dailyPracticeId.isEmpty()) return

        request({
            ApiClient.retrofit().dailyReading(studyFilterFlag, dailyPracticeId, offset, limit)
        }, { resp ->
            viewNotify { provideDailyReading(resp.data) }
        }, {
            viewNotify { provideDailyReadingError() }
            it.toast()
        }, loading = false)
    }

    fun setUpFilterDialog(view: View) {
        if (mvpActivity == null) return
        // The popup and its content are built only on the first call and reused after that; only
        // the height is recomputed on each show.
        if (filterDialog == null) {
            filterDialog = PopupWindow(mvpActivity!!)
            popView = LayoutInflater
                .from(mvpActivity!!)
                .inflate(R.layout.layout_daily_reading_filter_dialog, null)
            popView?.run {
                findViewById<FrameLayout>(R.id.ly_bg).click {
                    filterDialog?.dismiss()
                }

                val rgFilter = findViewById<RadioGroup>(R.id.rg_filter)
                rgFilter.setOnCheckedChangeListener { _, checkedId ->
                    offset = 0
                    // Each radio button's tag holds the flag as text, so toInt turns it back into
                    // -1, 0 or 1.
                    studyFilterFlag = rgFilter.findViewById<RadioButton>(checkedId)
                        .tag.toString().toInt()
                    dailyReading()
                    filterDialog?.dismiss()
                    switchFilterIcon(studyFilterFlag)
                }
                // Marks the button whose tag matches the current flag, so the panel shows the
                // active filter.
                rgFilter.findViewWithTag<RadioButton>(studyFilterFlag.toString()).isChecked = true
            }

            filterDialog?.run {
                // -1 is the MATCH_PARENT value, so the panel spans the full width.
                width = -1
                contentView = popView
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Outside-touchable and focusable together let a tap outside the popup or the back
                // key dismiss it.
                isOutsideTouchable = true
                isFocusable = true
            }
        }

        filterDialog?.run {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val y = location[1]
            // 过滤蒙层占满屏幕除过顶部view之外的区域
            height = (if (isNavBarVisible(mvpActivity)) {
                ScreenUtils.getScreenHeight() - getNavBarHeight()
            } else {
                ScreenUtils.getScreenHeight()
            }) - (y + view.height)
            val xOff = 0
            val yOff = 0
            PopupWindowCompat.showAsDropDown(
                this,
                view,
                xOff,
                yOff,
                Gravity.CENTER
            )
        }
    }

    /**
     * Maps -1 to the "all" icon and 0 to "not learned"; any other value gets the "learned" icon.
     */
    private fun switchFilterIcon(studyFilterFlag: Int) {
        when (studyFilterFlag) {
            -1 -> {
                viewNotify {
                    switchFilterIcon(R.drawable.ic_reading_filter_all)
                }
            }
            0 -> {
                viewNotify {
                    switchFilterIcon(R.drawable.ic_reading_filter_not_learned)
                }
            }
            else -> {
                viewNotify {
                    switchFilterIcon(R.drawable.ic_reading_filter_learned)
                }
            }
        }
    }
}
