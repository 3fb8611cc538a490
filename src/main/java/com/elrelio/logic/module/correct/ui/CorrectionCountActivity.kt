/*
 * Shows a correction-count screen made of a summary header and a list of count changes. loadData
 * asks the presenter for both. The presenter answers through provideDetails, which fills the
 * header views and the rules dialog, and provideList, which replaces the adapter's rows. The
 * header buttons open router URLs carried in the same summary object. Two of those buttons also
 * set the presenter's needRefresh flag before leaving the screen.
 */
package com.elrelio.logic.module.correct.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.constacts.CorrectionCountMvpView
import com.elrelio.logic.module.correct.constacts.CorrectionCountPresenter
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.GuideDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIPGChangeLogShowVo
import com.elrelio.service_lib.api.bean.AIPGChangeLogVo
import kotlinx.android.synthetic.main.activity_correction_count.*

class CorrectionCountActivity : BaseMvpActivity<CorrectionCountPresenter>(),
    CorrectionCountMvpView {

    // Created lazily without synchronization. Its body text is set later, in provideDetails, each
    // time a summary arrives.
    private val rulesDialog by lazy(LazyThreadSafetyMode.NONE) {
        GuideDialog(this).setGuideTitle(com.elrelio.logic.R.string.mine_mall_title_right_text)
            .setMarginTop(120.dp).setMarginBottom(120.dp)
    }

    private val adapter by lazy {
        object :
            BaseQuickAdapter<AIPGChangeLogVo, BaseViewHolder>(R.layout.item_correction_count) {
            /**
             * A null row returns early, so a recycled holder keeps the views it already had.
             */
            override fun convert(viewHolder: BaseViewHolder, item: AIPGChangeLogVo?) {
                if (item == null) {
                    return
                }
                // Only positive changes get an explicit plus sign: 3 shows "+3", while 0 and -2 go
                // through toString and show "0" and "-2".
                viewHolder.setText(
                    R.id.tv_change_count, if (item.changeCnt > 0) {
                        "+" + item.changeCnt
                    } else {
                        item.changeCnt.toString()
                    }
                )
                    .setText(R.id.tv_change_name, item.getwayName)
                    .setText(R.id.tv_date, item.statsDateName)

                // Uses the same strictly-positive test as the text, so a zero change is drawn in
                // the black text colour, like a deduction.
                viewHolder.setTextColor(
                    R.id.tv_change_count,
                    if (item.changeCnt > 0) {
                        mContext.color(com.elrelio.logic.R.color.colorRed)
                    } else {
                        mContext.color(com.elrelio.logic.R.color.colorTextBlack)
                    }
                )
            }

        }.apply {
            // The empty view appears whenever setNewData receives an empty list.
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@CorrectionCountActivity)
                    .setIcon(com.elrelio.logic.R.drawable.ic_state_empty_notes_course)
                    .setMsgColorRes(com.elrelio.logic.R.color.colorTextBlackLight)
                    .setMsg("暂无批改次数明细")
                    .build()
            )
        }
    }

    override fun providePresenter(): CorrectionCountPresenter {
        return CorrectionCountPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_correction_count
    }

    override fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        title_bar.rightTextView.click {
            rulesDialog.show()
        }
    }

    // Both requests go out back to back with no ordering between their replies. The list is always
    // requested starting from 0 here.
    override fun loadData() {
        presenter?.fetchStatisticsDetails()
        presenter?.fetchList(0)
    }

    override fun provideDetails(vo: AIPGChangeLogShowVo) {
        // a remaining count of -2 stands for unlimited corrections
        tv_count.text = if (vo.remainCnt == -2) "∞" else vo.remainCnt.toString()
        // Hidden when nothing remains (for example 0 or -1), but kept visible for -2 even though
        // that value is below zero.
        btn_go_correction.visibility =
            if (vo.remainCnt <= 0 && vo.remainCnt != -2) View.GONE else View.VISIBLE

        // Shown when plus is enabled or the count is -2, and hidden only when both are false.
        tv_plus_surplus_count.visibility =
            if (!vo.plusEnable && vo.remainCnt != -2) View.GONE else View.VISIBLE

        // Also reads UserController's global membership state, so a member sees the unlimited text
        // even when vo.remainCntPlus is a finite number.
        tv_plus_surplus_count.text =
            if (UserController.isPlusMember() || vo.remainCnt == -2) {
                "无限次批改"
            } else {
                "本月会员权益还剩：${vo.remainCntPlus}次"
            }

        btn_open_plus.visible(!vo.plusEnable)

        rulesDialog.setGuideText(vo.ruleDoc.orEmpty())

        // Click handlers are rebound on every provideDetails call, so each one uses the latest
        // vo's router URL. The go-correction button does not set needRefresh.
        btn_open_plus.click {
            MbaRouter.routerWithUrl(vo.plusRouter)
            presenter?.needRefresh = true
        }

        btn_dsb_exchange.click {
            MbaRouter.routerWithUrl(vo.dsbRouter)
            presenter?.needRefresh = true
        }

        btn_go_correction.click {
            MbaRouter.routerWithUrl(vo.aipgRouter)
        }
    }

    override fun provideList(list: MutableList<AIPGChangeLogVo>) {
        // Replaces the whole list rather than appending to it.
        adapter.setNewData(list)
    }

    override fun useEventBus(): Boolean {
        return false
    }

}
