/*
 * Shows learning-schedule days in a seven-column grid and reports a tap on a day's date cell to
 * the select callback. Init inflates the layout, builds the adapter and binds it to the
 * RecyclerView. Callers then push a list with provideData, change item flags such as selected
 * themselves, and call notifyDataSetChanged so convert restyles every cell. getData reads the
 * adapter's current list.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.LearningSchedule

class LearningScheduleView : FrameLayout {

    /**
     * Receives the item whose date cell was tapped; while it is null, taps are ignored.
     */
    var learningScheduleSelectCallback: LearningScheduleSelectCallback? = null

    /**
     * Created in init before the click listener and the RecyclerView use it, which is why the
     * non-null assertion just below holds.
     */
    internal var scheduleAdapter: LearningScheduleAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_learning_schdule, this, true)
        scheduleAdapter = LearningScheduleAdapter(null)
        // Only child views registered with addOnClickListener in convert reach this listener, and
        // convert registers just the date cell.
        scheduleAdapter!!.onItemChildClickListener = object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when (view?.id) {
                    R.id.tv_month_day -> {
                        scheduleAdapter?.let {
                            // No header is added to this adapter, so the click position indexes
                            // data directly.
                            val schedule = it.data[position]
                            schedule?.let {
                                learningScheduleSelectCallback?.onLearningScheduleSelected(it)
                            }
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_learning_schedule).apply {
            // Seven spans give one row per week when the list holds consecutive days; for example,
            // 14 items fill two rows.
            layoutManager = GridLayoutManager(context, 7)
            adapter = scheduleAdapter
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Replaces the whole list; items changed afterwards only show their new state after
     * notifyDataSetChanged.
     */
    fun provideData(data: MutableList<LearningSchedule>?) {
        scheduleAdapter?.setNewData(data)
    }

    fun getData(): List<LearningSchedule>? = scheduleAdapter?.data

    fun notifyDataSetChanged() {
        scheduleAdapter?.notifyDataSetChanged()
    }

    interface LearningScheduleSelectCallback {
        fun onLearningScheduleSelected(learningSchedule: LearningSchedule)
    }

    class LearningScheduleAdapter(data: MutableList<LearningSchedule>?) :
        BaseQuickAdapter<LearningSchedule, BaseViewHolder>(R.layout.item_learing_schedule, data) {
        /**
         * The date cell shows the short today string instead of dateShow when isToday, and the dot
         * appears only for days with a task.
         */
        override fun convert(helper: BaseViewHolder, item: LearningSchedule?) {
            item?.let {
                helper.setText(R.id.tv_week_day, it.weekDay)
                helper.setText(R.id.tv_month_day, if (it.isToday) mContext.getString(R.string.com_today_short) else it.dateShow)
                helper.setVisible(R.id.v_dot, it.isTask)
                helper.addOnClickListener(R.id.tv_month_day)
                // selected is tested first, so a selected day that is also today gets the selected
                // background and white text. The else branch resets the background to 0 and the
                // text to black so a recycled holder does not keep an earlier day's highlight.
                when {
                    it.selected -> {
                        helper.setBackgroundRes(R.id.tv_month_day, R.drawable.ic_mine_schedule_selected_bg)
                        helper.setTextColor(R.id.tv_month_day, ContextCompat.getColor(mContext, R.color.colorWhite))
                    }
                    it.isToday -> {
                        helper.setBackgroundRes(R.id.tv_month_day, R.drawable.ic_mine_schedule_today)
                        helper.setTextColor(R.id.tv_month_day, ContextCompat.getColor(mContext, R.color.colorTheme))
                    }
                    else -> {
                        helper.setBackgroundRes(R.id.tv_month_day, 0)
                        helper.setTextColor(R.id.tv_month_day, ContextCompat.getColor(mContext, R.color.colorBlack))
                    }
                }
            }
        }
    }
}
