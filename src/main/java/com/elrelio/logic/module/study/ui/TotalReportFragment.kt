/*
 * Hosts the total study report screen and pairs it with a TotalReportPresenter. The bodies of
 * initView, loadData and provideInsistReport are empty, so the fragment only inflates its layout
 * and creates its presenter. Two private helpers build styled spans for report figures. One styles
 * a highlighted value followed by a unit, and the other adds a title in front. Both helpers return
 * an empty span when the fragment has no activity.
 */
package com.elrelio.logic.module.study.ui

import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.TotalReportPresenter
import com.elrelio.logic.module.study.constracts.TotalReportView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.StatisReport

class TotalReportFragment : BaseMvpFragment<TotalReportPresenter>(), TotalReportView {

    companion object {
        @JvmStatic
        fun newInstance(): TotalReportFragment {
            return TotalReportFragment()
        }
    }

    override fun initView() {

    }

    override fun loadData() {
    }

    override fun providePresenter(): TotalReportPresenter = TotalReportPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_total_report

    override fun useEventBus(): Boolean = false

    /**
     * For example, data "12" and unit "h" give "12 h", with "12" bold in the theme colour at the
     * larger size and "h" light gray and small. The activity check also keeps the resources
     * lookups from running while the fragment is detached.
     */
    private fun createTotalReportLabel(data: String, unit: String): SpannableStringBuilder {
        return activity?.let { activity ->
            SpanUtils()
                .append(data)
                .setForegroundColor(ContextCompat.getColor(activity, R.color.colorTheme))
                .setFontSize(resources.getDimension(R.dimen.textSizeCoupon1).toInt())
                .setBold()
                .append(" ")
                .append(unit)
                .setForegroundColor(ContextCompat.getColor(activity, R.color.colorLabelGrayLight))
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .create()
        } ?: SpanUtils().create()
    }

    /**
     * The layout is title, space, data, space, unit. Each setForegroundColor and setFontSize call
     * styles the segment appended just before it, so the first space gets the title's gray small
     * style. The data is black, bold and big.
     */
    private fun createClassTotalReportLabel(
        title: String, data: String,
        unit: String
    ): SpannableStringBuilder {
        return activity?.let { activity ->
            SpanUtils()
                .append(title)
                .setForegroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorLabelGrayLight
                    )
                )
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .append(" ")
                .setForegroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorLabelGrayLight
                    )
                )
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .append(data)
                .setForegroundColor(ContextCompat.getColor(activity, R.color.colorBlack))
                .setFontSize(resources.getDimension(R.dimen.textSizeBig).toInt())
                .setBold()
                .append(" ")
                .append(unit)
                .setForegroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorLabelGrayLight
                    )
                )
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .create()
        } ?: SpanUtils().create()
    }

    /**
     * The body is empty, so a StatisReport passed in here changes nothing on screen.
     */
    fun provideInsistReport(statisReport: StatisReport) {
    }
}
