/*
 * Lets the user redeem an exchange code and browse their past exchange records. A code comes from
 * typing, scanning, a router URI or the "code" extra, on launch or via onNewIntent. The confirm
 * button hands the code to the presenter and calls exchange. The presenter replies through the
 * view callbacks: provideExchangeResult clears the field and follows any returned URL, exchangeErr
 * shows the message, and needExchangeAddr opens the address screen, whose result sets an address
 * id before exchange is retried. Records are paged by the presenter's offset, which the load-more
 * listener advances and provideExchangeRecord reads.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.px2sp
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.ScanActivity
import com.elrelio.logic.module.mine.adapter.MineExchangeRecordAdapter
import com.elrelio.logic.module.mine.constracts.MineExchangePresenter
import com.elrelio.logic.module.mine.constracts.MineExchangeView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.ExchangeRecord
import com.elrelio.service_lib.api.bean.ExchangeResult
import com.misalix.router.toMbaUri
import kotlinx.android.synthetic.main.activity_mine_exchange.*

class MineExchangeActivity : BaseMvpActivity<MineExchangePresenter>(), MineExchangeView {
    override fun providePresenter(): MineExchangePresenter = MineExchangePresenter(this)

    override fun initView() {
        initRV()

        ed_exchange_code.textChangeCallback = object : ClearAbleEditText.TextChangeCallback {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Runs on every edit: confirm is enabled only for non-empty text, any earlier error
            // notice is cleared, and the scan icon shows only while the field is empty.
            override fun afterTextChanged(s: Editable?) {
                tv_exchange_conform.isEnabled = s != null && s.isNotEmpty()
                tv_exchange_notice.text = ""
                if (s == null || s.isEmpty()) {
                    iv_scan.visible()
                } else {
                    iv_scan.gone()
                }
            }

        }
        tv_exchange_conform.click {
            presenter?.apply {
                // The code is stored on the presenter first, because exchange takes no argument
                // and relies on that order.
                code = ed_exchange_code.editText.text.toString()
                exchange()
            }

        }
        iv_scan.click {
            // Focus is cleared and the keyboard hidden before the scanner screen opens.
            ed_exchange_code.editText.clearFocus()
            KeyboardUtils.hideSoftInput(this@MineExchangeActivity)
            ScanActivity.start(this)
        }
        // TextView.textSize is set in sp, so the pixel dimension is converted first.
        title_bar.rightTextView.textSize = px2sp(resources.getDimension(R.dimen.textSizeMiddle))
        title_bar.rightTextView.click {
            internalStartActivity(MineExchangeIntroActivity::class.java)
        }

    }

    override fun loadData() {
        // A "code" query parameter on a router URI wins over the plain extra that start sets. A
        // missing or empty code leaves the field untouched, while records load either way.
        val code= intent.toMbaUri?.getQueryParameterString("code") ?: intent.getStringExtra("code")
        if (!code.isNullOrEmpty()) ed_exchange_code.setText(code)
        presenter?.exchangeRecord()
    }


    // Handles a new code when this existing instance receives another intent; records are not
    // reloaded here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val code= intent.toMbaUri?.getQueryParameterString("code") ?: intent.getStringExtra("code")
        if(!code.isNullOrEmpty()) ed_exchange_code.setText(code)
    }

    override fun provideExchangeRecord(record: ExchangeRecord) {
        // Offset 0 means the first page, so the list is replaced; otherwise the page is appended.
        // With 11 items held and total 12, 11 < 12 keeps load-more open. At 12 items, 12 < 12
        // fails and loadMoreEnd is called.
        if (presenter?.offset == 0) {
            exchangeRecordAdapter?.setNewData(record.list)
        } else {
            exchangeRecordAdapter?.addData(record.list)
        }
        exchangeRecordAdapter?.data?.let {
            if (it.size < record.total)
                exchangeRecordAdapter?.loadMoreComplete()
            else exchangeRecordAdapter?.loadMoreEnd(true)
        }
    }

    // Clearing the field also triggers afterTextChanged, which disables confirm and shows the scan
    // icon again.
    override fun provideExchangeResult(data: ExchangeResult) {
        ed_exchange_code.setText("")
        if(data.relaUrl.isNotEmpty()) MbaRouter.routerWithUrl(data.relaUrl)
    }


    // The exchange resumes in onActivityResult once an address comes back.
    override fun needExchangeAddr(code: String) {
        internalStartActivityForResult(
            MineExchangeAddrActivity::class.java,
            REQUEST_CODE_ADDR
        )
    }

    override fun exchangeErr(message: String?) {
        tv_exchange_notice.text = message
    }

    // Created in initRV and stays null until initView has run.
    private var exchangeRecordAdapter: MineExchangeRecordAdapter? = null

    private fun initRV() {
        rv_exchange_record.layoutManager = LinearLayoutManager(this)
        exchangeRecordAdapter = MineExchangeRecordAdapter(null)
        rv_exchange_record.adapter = exchangeRecordAdapter
        exchangeRecordAdapter?.apply {
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@MineExchangeActivity)
                    .setAlignParentTop(R.dimen.dp_50)
                    .setMsg(R.string.mine_exchange_empty)
                    .setIcon(R.drawable.emtpy_exchange)
                    .build()
            )
            // Tapping a record routes to its relaUrl only when it is non-empty.
            setOnItemClickListener { _, _, position ->
                val relaUrl = data[position].relaUrl
                if(relaUrl.isNotEmpty()) MbaRouter.routerWithUrl(relaUrl)
            }
            // The next offset is the current item count; for example, 10 items gives
            // offset 10. Any non-zero offset makes provideExchangeRecord append.
            setOnLoadMoreListener({
                presenter?.offset = data.size
                presenter?.exchangeRecord()
            }, rv_exchange_record)
        }
    }

    override fun provideViewRes(): Int = R.layout.activity_mine_exchange

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only an OK result for the address request resumes the exchange; a result without an
            // address passes id 0.
            resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADDR -> {
                data?.getParcelableExtra<Address>(MineExchangeAddrActivity.RESULT_KEY_ADDRESS)
                    .apply {
                        presenter?.addressId = this?.id?:0
                        presenter?.exchange()
                    }
            }
            else -> {
            }
        }
    }


    companion object {
        /**
         * This is the same key that loadData and onNewIntent read.
         */
        private const val PARAM_CODE = "code"
        fun start(context: Context, code: String) {
            val intent = Intent(context, MineExchangeActivity::class.java)
            intent.putExtra(PARAM_CODE, code)
            context.startActivity(intent)
        }
        const val REQUEST_CODE_ADDR=1
    }

    override fun useEventBus(): Boolean = false

}
