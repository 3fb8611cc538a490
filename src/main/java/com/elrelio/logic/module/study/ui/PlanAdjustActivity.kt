/*
 * Screen for putting plan entries in a new order by dragging and saving that order. loadData takes
 * a tab type from the router URI or an intent extra and asks the presenter for the list, which
 * returns through provideJoinList into the adapter. Rows are moved by the ItemTouchHelper attached
 * in initView, the done button sends the adapter's data to the presenter, and sortSuccess closes
 * the screen.
 */
package com.elrelio.logic.module.study.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanDragCallBack
import com.elrelio.logic.module.study.adapter.PlanAdjustAdapter
import com.elrelio.logic.module.study.constracts.PlanAdjustPresenter
import com.elrelio.logic.module.study.constracts.PlanAdjustView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import android.widget.TextView

class PlanAdjustActivity : BaseMvpActivity<PlanAdjustPresenter>(), PlanAdjustView {

    private val planAdjustAdapter =
        PlanAdjustAdapter().apply {
            // Long press on the drag handle starts dragging that row
            setOnItemChildLongClickListener { _, view, position ->
                if (view.getId() == R.id.btn_drag) {
                    // The RecyclerView is looked up when the long press happens, and
                    // mItemTouchHelper is only set in initView, so the safe call skips the drag if
                    // it is still null.
                    findViewById<RecyclerView>(R.id.recycler_view)
                        .findViewHolderForAdapterPosition(position)
                        ?.let { mItemTouchHelper?.startDrag(it) }
                }
                // Returns false, so the long press is not reported as consumed.
                false
            }
        }
    override fun provideViewRes() = R.layout.activity_plan_adjust

    override fun useEventBus() = false

    override fun providePresenter() = PlanAdjustPresenter(this)

    override fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = planAdjustAdapter
        mItemTouchHelper = ItemTouchHelper(PlanDragCallBack(planAdjustAdapter))
        mItemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
        findViewById<TextView>(R.id.tv_done).click {//保存
            // Sends the adapter's data list in its current order.
            presenter?.orderPlan(planAdjustAdapter.data)
        }
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })

    }
    private var mItemTouchHelper: ItemTouchHelper? = null


    override fun sortSuccess() {
        toastShort(R.string.com_adjust_success)
        // Posts a bus event before closing so other screens can react.
        postEvent(BusEvent(BusEvent.EVENT_PLAN_SORT))
        finish()
    }

    override fun provideJoinList(list: List<Pair<String, String>>) {
        planAdjustAdapter.setNewData(list)
    }

    override fun loadData() {
        val tabType: Int?
        val uri = intent.getToMbaUri()
        if (uri != null) {
            // A URI with tab_type=3 gives 3, and a missing parameter gives -1.
            tabType = uri.getQueryParameter("tab_type")?.toSafeInt() ?: -1
        } else {
            tabType = intent?.getIntExtra("tab_type", -1)
        }
        // Null only when the intent itself is null; -1 is still passed on to the presenter.
        if (tabType != null) {
            presenter?.fetchMissionList(tabType)
        }
    }
}
