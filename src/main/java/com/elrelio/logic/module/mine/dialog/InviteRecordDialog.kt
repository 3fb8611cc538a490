/*
 * Shows invite records in a bottom dialog with pull-to-refresh, load-more and a year-month filter
 * popup. The host assigns the three listener properties. The dialog calls them when the user
 * refreshes, loads more or changes the filter, and the host then pushes the results back through
 * setData. The lastTimeStr field is shared by the popup's change callback and its dismiss handler
 * so that the filter label stays correct.
 */
package com.elrelio.logic.module.mine.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.InviteRecordAdapter
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.logic.sys.widget.refresh.MBARefreshLayout
import com.elrelio.service_lib.api.bean.ShareRegisterUser

import per.goweii.anylayer.Layer

class InviteRecordDialog(context: Context) : BottomDialogLayer(context) {

    /**
     * Built lazily with an empty view, so a list with no records shows the empty-invite icon and
     * message instead of a blank area.
     */
    private val adapter: InviteRecordAdapter by lazy {
        InviteRecordAdapter().apply {
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(context)
                    .setIcon(R.drawable.ic_state_empty_invite)
                    .setMsgColorRes(R.color.mba_three_text_color)
                    .setMsg(R.string.invite_record_not)
                    .build()
            )
        }
    }

    private val mbaRefresh: MBARefreshLayout by lazy { requireView<MBARefreshLayout>(R.id.mba_refresh) }
    private val tvFilter: TextView by lazy { requireView<TextView>(R.id.tv_filter) }
    private val iconArrow: ImageView by lazy { requireView<ImageView>(R.id.iv_arrow_down) }
    private val tvTotal: TextView by lazy { requireView<TextView>(R.id.tv_total) }

    private val filterPopupLayer: YearMonthPopup by lazy {
        val yearMonthLayer = YearMonthPopup(context)
        // Choosing both a year Y and a month M sends "Y-M-01 00:00:00" to onTimeChangeListener and
        // labels the filter "Y-M". If either part is empty, it sends an empty string and labels
        // the filter with the "all" text.
        yearMonthLayer.onChangeListener = { year, month ->
            // An empty year or month means no time filter
            val timeStr = if (year.isNotEmpty() && month.isNotEmpty()) {
                changeFilterText("$year-$month")
                lastTimeStr = "$year-$month"
                "$year-$month-01 00:00:00"
            } else {
                changeFilterText(R.string.com_all)
                lastTimeStr = ""
                ""
            }
            onTimeChangeListener(timeStr)
            defaultIconArrow()
        }
        // Opening the popup replaces the label with the filter prompt. On dismissing, the label is
        // restored from lastTimeStr, or the "all" text when it is empty, so closing without a
        // choice keeps the previous filter shown.
        yearMonthLayer.onDismissListener(object : Layer.OnDismissListener {
            override fun onDismissing(layer: Layer) {
                defaultIconArrow()
                changeFilterText(lastTimeStr.ifEmpty { context.getString(R.string.com_all) })
            }

            override fun onDismissed(layer: Layer) {
            }
        })
        yearMonthLayer
    }
    /**
     * Holds the applied "year-month" text, or an empty string when no time filter is active.
     */
    var lastTimeStr = ""

    var onRefreshListener: () -> Unit = {}
    /**
     * Receives the number of records already loaded, which works as the paging offset.
     */
    var onLoadMoreListener: (Int) -> Unit = {}
    var onTimeChangeListener: (String) -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_invite_record

    override fun initView() {
        contentView?.let {
            it.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            it.findViewById<LinearLayout>(R.id.ll_filter).click {
                // Shows the popup anchored to the filter row, points the arrow up and shows the
                // filter prompt until a choice or dismissal resets them.
                filterPopupLayer.setTagView(it).show()
                upIconArrow()
                changeFilterText(R.string.com_filter)
            }
            it.findViewById<ImageView>(R.id.iv_close).click { dismiss() }
        }

        mbaRefresh.onRefresh {
            onRefreshListener()
        }
        mbaRefresh.setOnLoadMoreListener {
            // With 20 records loaded, the listener receives 20.
            onLoadMoreListener(adapter.data.size)
        }
        changeFilterText(com.elrelio.logic.R.string.com_all)
        defaultIconArrow()
    }

    private fun changeFilterText(str: String) {
        tvFilter.text = str
    }

    private fun changeFilterText(@StringRes strInt: Int) {
        tvFilter.text = tvFilter.context.getString(strInt)
    }

    internal fun defaultIconArrow() {
        iconArrow.rotation = 90f
        iconArrow.setColorFilter(iconArrow.context.color(R.color.mba_primary_text_color))
    }

    private fun upIconArrow() {
        iconArrow.rotation = 270f
        iconArrow.setColorFilter(iconArrow.context.color(R.color.mba_theme_normal_color))
    }

    /**
     * Fixed at 70% of screen height, so a 2000 px screen gives 1400.
     */
    override fun getHeight(): Int {
        return (ScreenUtils.getScreenHeight() * 0.7).toInt()
    }

    /**
     * The total text is always updated. When isRefresh is true the list is replaced, and otherwise
     * the new page is appended. Both refresh and load-more indicators are stopped so neither keeps
     * spinning.
     */
    fun setData(list: List<ShareRegisterUser>, hasMore: Boolean, isRefresh: Boolean, total: Int) {
        tvTotal.text = String.format(tvTotal.context.getString(R.string.invite_record_total), total)
        if (isRefresh) {
            adapter.setNewData(list)
        }
        if (!isRefresh) {
            adapter.addData(list)
        }
        mbaRefresh.finishRefresh()
        mbaRefresh.finishLoadMore()
        // Pull-to-refresh is turned off while the list is empty, and load-more follows hasMore.
        mbaRefresh.setEnableRefresh(adapter.data.isNotEmpty())
        mbaRefresh.setEnableLoadMore(hasMore)
    }


    override fun canSwipeDismiss(): Boolean {
        return false
    }
}
