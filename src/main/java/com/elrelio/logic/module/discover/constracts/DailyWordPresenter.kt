/*
 * Loads a paged daily word list that can be filtered by study state. parseUrlParam takes the page
 * id from the route path and the title from the query. dailyWord then fetches limit items from
 * offset with the current filter and sends the data or the error to the view through viewNotify.
 * setUpFilterDialog builds a single radio-button popup and reuses it. Picking a filter resets
 * offset, refetches, closes the popup and swaps the view's filter icon.
 */
package com.elrelio.logic.module.discover.constracts

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class DailyWordPresenter(view: DailyWordView) : BaseRCPresenter<DailyWordView>(view) {

    /**
     * This page size goes with every request. offset is public, and this class only ever resets it
     * to 0, when the filter changes.
     */
    val limit = 10
    var offset = 0

    var pageTitle: String = ""
    private var pageId: String = ""

    // all: -1, not-learned: 0, otherwise learned
    private var studyFilterFlag = -1
    /**
     * These are created on the first setUpFilterDialog call and reused for every later show;
     * popView holds the popup's inflated content.
     */
    private var filterDialog: PopupWindow? = null
    private var popView: View? = null
    var dailyWordHeader: DailyReading? = null

    fun parseUrlParam(url: String) {
        val uri = Uri.parse(url)
        val path = uri.path
        val title = uri.getQueryParameter("title")

        if (path != null) {
            // Takes the third part of the split path: "/x/42" splits into ["", "x", "42"], so
            // index 2 gives "42". A path that doesn't match clears pageId, and a null path leaves
            // it unchanged.
            pageId = if (RouterRegex.DAILY_WORD.isMatch(path)) {
                path.split("/")[2]
            } else {
                ""
            }
        }

        viewNotify {
            // A missing or empty title leaves pageTitle as it was and skips provideTitle.
            title?.let {
                if (it.isNotEmpty()) {
                    pageTitle = it
                    provideTitle(it)
                }
            }
        }
    }

    fun dailyWord() {
        // With no page id, no request is sent and the view gets neither a data nor an error
        // callback.
        if (pageId.isEmpty()) {
            return
        }
        request(
                {
                    ApiClient.retrofit()
                            .dailyReading(
                                    studyFilterFlag,
                                    pageId,
                                    offset,
                                    limit
                            )
                },
                {
                    viewNotify { provideDailyWord(it.data) }
                },
                {
                    // On failure the error is shown as a toast before the view is told; offset is
                    // left unchanged.
                    it.toast()
                    viewNotify { provideDailyWordError() }
                },
                loading = false
        )
    }

    fun setUpFilterDialog(view: View) {
        // Without an activity there is no context to inflate or show the popup, so the call does
        // nothing.
        if (this@DailyWordPresenter.mvpActivity == null) {
            return
        }
        if (filterDialog == null) {
            filterDialog = PopupWindow(this@DailyWordPresenter.mvpActivity!!)
            popView = (LayoutInflater.from(this@DailyWordPresenter.mvpActivity!!)
                    .inflate(R.layout.layout_daily_reading_filter_dialog, null))
            popView?.apply {
                findViewById<FrameLayout>(R.id.ly_bg).click {
                    filterDialog?.dismiss()
                }
                findViewById<RadioGroup>(R.id.rg_filter).let { rg ->
                    rg.setOnCheckedChangeListener { group, checkedId ->
                        offset = 0
                        val rb = group.findViewById<RadioButton>(checkedId)
                        // Each RadioButton tag must be an integer string in the flag scheme above;
                        // a tag that isn't numeric makes toInt throw.
                        studyFilterFlag = rb.tag.toString().toInt()
                        dailyWord()
                        filterDialog?.dismiss()
                        this@DailyWordPresenter.switchFilterIcon(studyFilterFlag)
                    }
                    // Checks the button whose tag equals the current flag; findViewWithTag is
                    // given a string, so the flag is converted with toString.
                    rg.findViewWithTag<RadioButton>(studyFilterFlag.toString()).isChecked =
                            true
                }
            }
            filterDialog?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                this.contentView = popView
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = true
                isFocusable = true
            }
        }
        filterDialog?.let {
            val locations = intArrayOf(0, 0)
            view.getLocationInWindow(locations)
            // The popup fills the space from the anchor's bottom to the screen bottom, minus a
            // visible nav bar. For example, screen 2000, nav bar 100, anchor top 300 and height
            // 100 give 2000 - 100 - 400 = 1500. This height is recomputed on every show.
            val h = locations[1]
            it.height = ScreenUtils.getScreenHeight() -
                    (if (isNavBarVisible(this@DailyWordPresenter.mvpActivity)) getNavBarHeight() else 0) -
                    (h + view.height)
            PopupWindowCompat.showAsDropDown(
                    it,
                    view,
                    0,
                    0,
                    Gravity.CENTER
            )
        }
    }

    private fun switchFilterIcon(type: Int) {
        // The icon follows the flag: -1 shows all, 0 shows not learned, and any other value shows
        // learned.
        when (type) {
            -1 -> {
                viewNotify { switchFilterIcon(R.drawable.ic_reading_filter_all) }
            }
            0 -> {
                viewNotify { switchFilterIcon(R.drawable.ic_reading_filter_not_learned) }
            }
            else -> {
                viewNotify { switchFilterIcon(R.drawable.ic_reading_filter_learned) }
            }
        }
    }
}
