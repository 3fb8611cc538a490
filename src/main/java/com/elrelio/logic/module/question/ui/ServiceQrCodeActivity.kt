/*
 * Shows a vertical list of customer service QR codes: loadData asks the presenter to load them,
 * and the presenter hands them back through provideQrCodes, which replaces the adapter's items.
 * Tapping an item's ask-question view opens that item's route, and long-pressing its QR image
 * opens a dialog for saving the image. The activity keeps the open save dialog in a field so that
 * onDestroy can dismiss it.
 */
package com.elrelio.logic.module.question.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildLongClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.ServiceQrCodeAdapter
import com.elrelio.logic.module.question.constracts.ServiceQrCodePresenter
import com.elrelio.logic.module.question.constracts.ServiceQrCodeView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.ImgSaveDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.ServiceQrCode
import com.misalix.router.addEntranceId

/**
 * @Description: 专用客服二维码页面
 */

class ServiceQrCodeActivity : BaseMvpActivity<ServiceQrCodePresenter>(), ServiceQrCodeView {


    /**
     * Assigned in initRV, so it stays null until initView has run and any earlier provideQrCodes
     * call is dropped.
     */
    private var serviceQrCodeAdapter: ServiceQrCodeAdapter? = null

    /**
     * Holds only the dialog currently shown; its dismiss listener sets this back to null.
     */
    private var imgSaveDialog: ImgSaveDialog? = null

    override fun providePresenter(): ServiceQrCodePresenter? {
        return ServiceQrCodePresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_service_qr_code
    }

    override fun initView() {
        initRV()
    }

    override fun loadData() {
        presenter?.loadQrCode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a save dialog that is still showing when the activity goes away.
        imgSaveDialog?.dismissImgDialog()
    }

    override fun provideQrCodes(qrCodes: MutableList<ServiceQrCode>) {
        serviceQrCodeAdapter?.setNewData(qrCodes)
    }

    private fun initRV() {
        // Starts with no items; rows appear once provideQrCodes supplies the list.
        val adapter = ServiceQrCodeAdapter(null)
        adapter.onItemChildClickListener = OnItemChildClickListener { _, view, position ->
            if (view?.id == R.id.tv_service_qr_code_open_wechat) {
                val routePath = serviceQrCodeAdapter?.data?.get(position)?.routePath
                // Adds the "search_ask" entrance id to the route before opening the item's
                // routePath.
                MbaRouter.routerWithUrl(routePath, null, null, { s ->
                    s?.addEntranceId("search_ask")
                })
            }
        }

        adapter.onItemChildLongClickListener = OnItemChildLongClickListener { _, view, position ->
            if (view?.id == R.id.iv_qr_code) {
                // A missing item or QR URL passes an empty string.
                saveQrCodeImg(serviceQrCodeAdapter?.data?.get(position)?.wechatQrcode ?: "")
            }
            // Returns false, so the long press is reported as not consumed.
            return@OnItemChildLongClickListener false
        }

        serviceQrCodeAdapter = adapter
        findViewById<RecyclerView>(R.id.rv_qr_code).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_qr_code).adapter = serviceQrCodeAdapter
    }

    private fun saveQrCodeImg(qrUrl: String) {
        // Each long press builds a new dialog and replaces the reference held in the field.
        imgSaveDialog = ImgSaveDialog(this, qrUrl, R.string.course_wechat_save_success)
        imgSaveDialog?.run {
            setDimBehind(true)
            setOnDismissListener {
                imgSaveDialog = null
            }
            loading = {
                showLoadingDialog()
            }
            success = {
                hideLoadingDialog()
                // Closes the dialog after a successful save, which also hides the loading
                // indicator.
                imgSaveDialog?.dismissImgDialog()
            }
            show()
        }
    }

}
