/*
 * Shows the shipping details of one order: a row of delivery labels, the courier's logo, name and
 * tracking timeline, the list of goods and the delivery address. The activity reads the order code
 * and asks the presenter to load it. The presenter answers through the provide… callbacks, which
 * fill the views and switch the state layout. Taps on labels, the unfold row and the copy button
 * go back to the presenter, which pushes the updated data in again.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.DeliverGoodsLogisticsAdapter
import com.elrelio.logic.module.mine.adapter.DeliveredLabelAdapter
import com.elrelio.logic.module.mine.constracts.DeliverGoodsPresenter
import com.elrelio.logic.module.mine.constracts.DeliverGoodsView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.LogisticsTime
import com.misalix.router.toMbaUri
import kotlinx.android.synthetic.main.activity_deliver_goods.*
import kotlin.LazyThreadSafetyMode

class DeliverGoodsActivity : BaseMvpActivity<DeliverGoodsPresenter>() , DeliverGoodsView {

    /**
     * Created on first use in initView. A label tap reads the row as a Pair, takes its first value
     * as the Int label id, and returns quietly if either cast fails.
     */
    private val labelAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeliveredLabelAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val data = adapter.data[position] as? Pair<*, *> ?: return@setOnItemClickListener
                val labelId = data.first as? Int ?: return@setOnItemClickListener
                changeSelected(labelId)
                // Scrolls to the tapped position so the selected label stays in view.
                recycler_view.scrollToPosition(position)
            }
            emptyView = ComEmptyView.EmptyViewBuilder(this@DeliverGoodsActivity)
                .setIcon(R.drawable.empty_normal)
                .build()
        }
    }

    private val logisticsAdapter = DeliverGoodsLogisticsAdapter()

    override fun providePresenter(): DeliverGoodsPresenter? = DeliverGoodsPresenter(this)

    override fun initView() {
        recycler_view.adapter = labelAdapter
        recycler_logistics.adapter = logisticsAdapter
        // The title bar's right text opens GoodsDatumListActivity with the same order code this
        // screen loaded.
        title_bar.rightTextView.click {
            val orderCode = readOrderCode()
            internalStartActivity(
                this,
                GoodsDatumListActivity::class.java,
                arrayOf<Pair<String, Any?>>(PARAMS_ORDER_CODE to orderCode)
            )
        }
        // Fold and copy state stay in the presenter. The views change only when it calls
        // provideGoodsList or its other callbacks.
        layout_unfold.click {
            presenter?.changeUnfold()
        }
        btn_copy.click {
            presenter?.copyText()
        }
    }

    // The router uri's query parameter takes precedence over the intent extra; missing values become "".
    private fun readOrderCode(): String {
        val uri = intent.toMbaUri
        return if (uri == null) {
            intent?.getStringExtra(PARAMS_ORDER_CODE) ?: ""
        } else {
            uri.getQueryParameter(PARAMS_ORDER_CODE) ?: ""
        }
    }

    override fun loadData() {
        // The loading state stays until provideDeliverGoodsLabel shows content or
        // provideEmptyDetail shows the empty state.
        stateLayout.showLoading()
        presenter?.fetchDeliverGoodsDetail(readOrderCode())
    }

    override fun provideDeliverGoodsLabel(labels: List<Pair<Int, String>>) {
        stateLayout.showContent()
        labelAdapter.setNewData(labels)
    }

    /**
     * Runs for both a label tap and a presenter call: it highlights the label, then fetches that
     * label's details.
     */
    override fun changeSelected(labelId: Int) {
        labelAdapter.labelId = labelId
        presenter?.fetchDetailById(labelId)
    }

    override fun provideLogistics(expressLogo: String, logistics: String, times: List<LogisticsTime>) {
        tv_logistics.text = logistics
        icon_logistics.loadImage(expressLogo)
        logisticsAdapter.setNewData(times)
    }

    override fun provideGoodsList(isShow: Boolean, goods: List<String>, isUnfold: Boolean) {
        // When the list is unfolded, the row offers to fold it, and the reverse. Exactly one of
        // these two branches runs.
        if (isUnfold) {
            tv_unfold.text = getString(R.string.fold_goods_list)
            iv_unfold.setImageResource(R.drawable.icon_fold)
        }
        if (!isUnfold) {
            tv_unfold.text = getString(R.string.unfold_goods_list)
            iv_unfold.setImageResource(R.drawable.icon_unfold)
        }
        // isShow controls only the fold toggle. The goods list is rebuilt on every call.
        layout_unfold.visible(isShow)
        buildGoodsList(goods)
    }

    override fun provideAddress(addressDetail: String, addressMobile: String, addressName: String) {
        tv_address.text = addressDetail
        tv_username.text = addressName
        tv_phone.text = CommonUtils.formatPhoneNum(addressMobile)
    }

    override fun provideEmptyDetail() {
        stateLayout.showEmpty()
    }

    /**
     * Each goods line gets 16dp of bottom spacing except the last. For three goods, the first two
     * get 16dp and the third gets 0.
     */
    private fun createTextView(context: Context, text: String, isLastItem: Boolean) = TextView(context).apply {
        setText(text)
        textSize = 15f
        setTextColor(context.color(R.color.mba_primary_text_color))
        setPaddingBottom(if (isLastItem) 0 else 16.dp)
    }

    private fun buildGoodsList(goods: List<String>) {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Clears earlier rows so a fold or unfold refresh does not add duplicates.
        layout_goods_list.removeAllViews()
        // One LayoutParams instance is shared by all the added TextViews.
        goods.forEachIndexed { i, s ->
            layout_goods_list.addView(createTextView(this, s, i == goods.size - 1), params)
        }
    }

    override fun provideViewRes(): Int = R.layout.activity_deliver_goods

    override fun useEventBus(): Boolean = false

    companion object {
        /**
         * Used as both the intent extra key and the router uri query key.
         */
        const val PARAMS_ORDER_CODE = "orderCode"
    }
}
