/*
 * Builds a bottom-sheet refund form for one order line. It shows the item's price details and lets
 * the user pick a refund way and a reason from two radio-group panels, add up to three photos and
 * type a remark. It then builds an OrderRefundSo and passes it to the caller-supplied doSubmit.
 * setRefundInfo must be called before initView runs, because every view is wired inside
 * refundInfo?.apply and nothing is set up when it is null. curShow records which choice panel is
 * open; the chooser clicks, the radio listeners and the touch listeners all read and reset it, so
 * at most one panel is open at a time.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.elneren.common.ext.appScreenHeight
import com.elneren.common.ext.copy
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.getString
import com.elneren.common.util.logD
import com.elneren.common.util.toast
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.res.constant.RefundReason
import com.elrelio.common.res.constant.RefundWay
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.GlideEngine
import com.elrelio.logic.sys.utils.ImageCompressEngine
import com.elrelio.logic.sys.utils.ImageCropEngine
import com.elrelio.logic.sys.utils.PictureSelectorPermissionDescriptionListener
import com.elrelio.logic.sys.utils.formatPath
import com.elrelio.logic.sys.utils.ofMbaPicSelectorStyle
import com.elrelio.logic.sys.widget.PhotoSelectorView
import com.elrelio.service_lib.api.bean.OrderRefund
import com.elrelio.service_lib.api.bean.OrderRefundSo

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RefundApplyDialog(context: Context) : BottomDialogLayer(context) {
    /**
     * Stays null until the first gallery result and is then set to that batch; later batches
     * append only paths not already present. Its size limits how many more photos the gallery
     * allows, and submit sends it as the pictures list.
     */
    private var selectedPaths: MutableList<String>? = null
    /**
     * Window y coordinate of the remark box's bottom edge, taken once in initView as its window
     * top plus its height; the keyboard listener compares it with the visible screen height.
     */
    private var remarkBottom = 0//备注竖直最底部

    /**
     * Checked RadioButton ids of the two groups, -1 until the user picks. getRefundWay and
     * getRefundReason map these ids to enums, and any other id gives null.
     */
    private var chooseRefundModeId: Int = -1
    private var chooseRefundCauseId: Int = -1

    private lateinit var etRefundRemark: EditText

    /**
     * Which panel is open: TYPE_DEFAULT_MASK for none, TYPE_MODE_MASK for the way panel,
     * TYPE_CAUSE_MASK for the reason panel.
     */
    private var curShow = TYPE_DEFAULT_MASK

    private lateinit var rlRefundModeChooseMask: RelativeLayout
    private lateinit var rlRefundCauseChooseMask: RelativeLayout

    private lateinit var tvRefundCauseValue: TextView
    private lateinit var tvRefundModeValue: TextView
    private lateinit var rlRefundModeChoose: RelativeLayout
    private lateinit var rlRefundCauseChoose: RelativeLayout
    private lateinit var rootView: ConstraintLayout
    private lateinit var tvApplyRefund: TextView

    private lateinit var photoSelector: PhotoSelectorView

    private var refundInfo: OrderRefund? = null

    /**
     * Set by the caller to send the request; it returns whether it succeeded. If it is unset,
     * submit treats the result as false and the dialog stays open.
     */
    var doSubmit: (suspend (OrderRefundSo) -> Boolean)? = null
    /**
     * Called only after a successful submit, just before the dialog is dismissed.
     */
    var doCallBack: (() -> Unit)? = null

    fun setRefundInfo(map: OrderRefund) {
        refundInfo = map
    }

    override fun getLayoutId(): Int = R.layout.refund_apply_dialog
    /**
     * The keyboard listener is registered here and removed in onDetach, on the activity window, so
     * it only acts while the dialog is attached.
     */
    override fun onAttach() {
        super.onAttach()
        KeyboardUtils.registerSoftInputChangedListener(activity.window, keyboardChangedListener)
    }

    override fun onDetach() {
        super.onDetach()
        KeyboardUtils.unregisterSoftInputChangedListener(activity.window)
    }

    /**
     * When the keyboard shows, the root gets bottom padding equal to how far the remark box would
     * sit under it. For example, a 2000 px screen with an 800 px keyboard leaves 1200 px, and a
     * remark bottom at 1500 gives 300 px of padding. If the box already fits, the padding is left
     * unchanged. On hide the padding goes back to 20dp.
     */
    private val keyboardChangedListener: KeyboardUtils.OnSoftInputChangedListener = object : KeyboardUtils.OnSoftInputChangedListener {
        override fun onSoftInputChanged(height: Int) {
            if (height > 0) {
                //键盘pop起来了
                val dialogScreenHeight = appScreenHeight - height
                if (remarkBottom > dialogScreenHeight) {
                    rootView.setPaddingBottom(remarkBottom - dialogScreenHeight)
                }
            } else {
                //键盘隐藏了
                rootView.setPaddingBottom(20.dp)
            }

        }
    }
    override fun initView() {
        refundInfo?.apply {
            //初始化商品信息
            requireView<TextView>(R.id.tv_commodity_name_value).text = skuName
            // The amount name strings are shown as they are, with a yuan sign in front.
            requireView<TextView>(R.id.tv_actual_payment_value).text = "¥" + payAmountName
            requireView<TextView>(R.id.tv_coin_deduction_value).text = "¥" + coinDeductAmountName
            // An empty coupon name shows "无" instead of a blank field.
            requireView<TextView>(R.id.tv_voucher_value).text = couponName.ifEmpty { "无" }

            //初始化退款备注
            requireView<EditText>(R.id.et_refund_remark).apply {
                val location = intArrayOf(0, 0)
                getLocationInWindow(location)
                remarkBottom = location[1] + height
                etRefundRemark = this
            }
            rlRefundModeChooseMask = requireView(R.id.rl_refund_mode_choose_mask)
            rlRefundCauseChooseMask = requireView(R.id.rl_refund_cause_choose_mask)

            tvRefundCauseValue = requireView(R.id.tv_refund_cause_value)
            tvRefundModeValue = requireView(R.id.tv_refund_mode_value)

            requireView<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            photoSelector=requireView(R.id.photo_selector)
            photoSelector.apply {
                // Asks the top activity for the write-storage and read-images permissions through
                // the interceptor. The gallery opens only when all of them are granted; any denial
                // shows a toast, and a partial grant only logs. If there is no top activity, the
                // tap does nothing.
                onAddClick = {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        val permissions = arrayOf(
                            PermissionLists.getWriteExternalStoragePermission(),
                            PermissionLists.getReadMediaImagesPermission()
                        )
                        val permissionDeniedTitle = getString(R.string.permissions_album_title)
                        val permissionDeniedContent = getString(R.string.permissions_album_content)
                        val onCanceledBlock: () -> Unit = { toast(R.string.com_permission_alert) }
                        val xxPermissions = XXPermissions.with(topActivity)
                        for (permission in permissions) {
                            xxPermissions.permission(permission)
                        }
                        xxPermissions
                            .interceptor(PermissionInterceptor(topActivity, permissionDeniedTitle, permissionDeniedContent))
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                                    if (allGranted) {
                                        selectPhoto()
                                    } else {
                                        logD("================部分权限被拒绝, $permissions")
                                    }
                                }

                                override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                                    if (doNotAskAgain) {
                                        logD("================权限被永久拒绝, $permissions")
                                    }
                                    onCanceledBlock()
                                }
                            })
                    }
                }
                // Keeps selectedPaths in step with the selector's removal by index; if nothing has
                // been selected yet, the call does nothing.
                onItemRemove = {
                    selectedPaths?.removeAt(it)
                }
                // 返回值在初始化时确定
                val returnValue = curShow != TYPE_DEFAULT_MASK
                // A press on the photo list closes an open choice panel when it lands outside that
                // panel.
                recyclerView.setOnTouchListener(object :View.OnTouchListener{
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event!!.action == ACTION_DOWN) {
                            closeMask(event)
                        }
                        return returnValue
                    }

                })
            }

            requireView<RadioGroup>(R.id.rg_refund_mode).apply {
                // Choosing a way shows its label, highlights the checked button through
                // refreshChooseView and closes the way panel if it is open. The apply button is
                // enabled only once a reason is also chosen; submit disables it while its request
                // runs.
                setOnCheckedChangeListener { group, checkedId ->
                    val childView = group.findViewById<RadioButton>(checkedId)
                    tvRefundModeValue.text = childView.text
                    tvRefundModeValue.setTextColor(getColor(R.color.mba_primary_text_color))
                    chooseRefundModeId = checkedId
                    refreshChooseView(group, chooseRefundModeId)
                    if (curShow != TYPE_DEFAULT_MASK) {
                        rlRefundModeChooseMask.gone()
                        rlRefundModeChoose.setBackgroundResource(R.drawable.shape_refund_apply_choose)
                        curShow = TYPE_DEFAULT_MASK
                    }
                    if (getRefundReason() != null) {
                        tvApplyRefund.isEnabled = true
                    }
                    group.clearFocus()
                }
            }

            requireView<RadioGroup>(R.id.rg_refund_cause).apply {
                // Mirrors the way listener: it records the reason, closes the reason panel and
                // enables the apply button only when a way is already chosen.
                setOnCheckedChangeListener { group, checkedId ->
                    val childView = group.findViewById<RadioButton>(checkedId)
                    tvRefundCauseValue.text = childView.text
                    tvRefundCauseValue.setTextColor(getColor(R.color.mba_primary_text_color))
                    chooseRefundCauseId = checkedId
                    refreshChooseView(group, chooseRefundCauseId)
                    if (curShow != TYPE_DEFAULT_MASK) {
                        rlRefundCauseChooseMask.gone()
                        rlRefundCauseChoose.setBackgroundResource(R.drawable.shape_refund_apply_choose)
                        curShow = TYPE_DEFAULT_MASK
                    }
                    if (getRefundWay() != null) {
                        tvApplyRefund.isEnabled = true
                    }
                }
            }

            //初始化退款方式
            requireView<RelativeLayout>(R.id.rl_refund_mode_choose).apply {
                // Opens the way panel only when no panel is open, so tapping this chooser while
                // the reason panel is showing does nothing.
                click {
                    if (curShow == TYPE_DEFAULT_MASK) {
                        rlRefundModeChooseMask.visible()
                        curShow = TYPE_MODE_MASK
                        setBackgroundResource(R.drawable.shape_refund_apply_choose_show)
                    }
                }
                rlRefundModeChoose = this
            }

            //初始化退款原因
            requireView<RelativeLayout>(R.id.rl_refund_cause_choose).apply {
                // Same rule as the way chooser: the reason panel opens only from the no-panel
                // state.
                click {
                    if (curShow == TYPE_DEFAULT_MASK) {
                        rlRefundCauseChooseMask.visible()
                        curShow = TYPE_CAUSE_MASK
                        setBackgroundResource(R.drawable.shape_refund_apply_choose_show)
                    }
                }
                rlRefundCauseChoose = this
            }

            requireView<ConstraintLayout>(R.id.root_view).apply {
                // Returns false so the touch still reaches child views; each ACTION_DOWN gives
                // closeMask a chance to hide an open panel.
                setOnTouchListener(object :View.OnTouchListener{
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event!!.action == ACTION_DOWN) {
                            closeMask(event)
                        }
                        return false
                    }

                })
                this@RefundApplyDialog.rootView = this
            }

            requireView<TextView>(R.id.tv_apply_refund)
                .apply {
                    // Starts disabled; the radio listeners enable it once both a way and a reason
                    // are chosen, and a failed submit enables it again.
                    isEnabled = false
                    click {
                        submit()
                    }
                    tvApplyRefund = this
                }
        }
    }

    /**
     * Picks the open panel's mask and builds its rectangle from its window location and size. A
     * press outside that rectangle hides the panel, restores the chooser's normal background and
     * resets curShow. The comparisons are strict, so a press exactly on an edge counts as outside.
     * With no panel open, mask stays null and nothing happens.
     */
    private fun closeMask(event: MotionEvent) {
        var mask: RelativeLayout? = null
        when (curShow) {
            TYPE_MODE_MASK -> mask = rlRefundModeChooseMask
            TYPE_CAUSE_MASK -> mask = rlRefundCauseChooseMask
        }
        mask?.apply {
            val maskLocation = intArrayOf(0, 0)
            getLocationInWindow(maskLocation)
            val left = maskLocation[0]
            val top = maskLocation[1]
            val right = left + width
            val bottom = top + height

            if (event.x > left && event.x < right && event.y > top && event.y < bottom) {

            } else {
                if (curShow != TYPE_DEFAULT_MASK) {
                    gone()
                    clearFocus()
                    when (curShow) {
                        TYPE_MODE_MASK -> rlRefundModeChoose.setBackgroundResource(R.drawable.shape_refund_apply_choose)
                        TYPE_CAUSE_MASK -> rlRefundCauseChoose.setBackgroundResource(R.drawable.shape_refund_apply_choose)
                    }
                    curShow = TYPE_DEFAULT_MASK
                }
            }
        }
    }

    /**
     * Colours the checked button with the theme colour and all others with the primary text
     * colour. Every child of the group must be a RadioButton or the cast throws.
     */
    private fun refreshChooseView(radioGroup: RadioGroup, checkId: Int) {
        for (i in 0 until radioGroup.childCount) {
            val childView = radioGroup.getChildAt(i) as RadioButton
            if (checkId == childView.id) {
                childView.setTextColor(getColor(R.color.mba_theme_normal_color))
            } else {
                childView.setTextColor(getColor(R.color.mba_primary_text_color))
            }
        }
    }

    companion object {
        const val TYPE_DEFAULT_MASK = 0
        const val TYPE_MODE_MASK = 1
        const val TYPE_CAUSE_MASK = 2
        /**
         * Upper bound on photos per refund request.
         */
        const val IMAGE_SELECT_LIMIT=3
    }

    private fun selectPhoto() {
        ActivityUtils.getTopActivity()?.apply {
            // Remaining slots decide the picker mode: with 1 photo already chosen, spaceCount is 2
            // and the picker allows multiple picks; with 2 chosen, spaceCount is 1 and it switches
            // to single pick.
            val spaceCount = IMAGE_SELECT_LIMIT - (selectedPaths?.size ?: 0)
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine)
                .isPageStrategy(true)//分页模式
                .setSelectorUIStyle(ofMbaPicSelectorStyle())
                .isCameraAroundState(false)//默认：false，前后摄像头
                .isMaxSelectEnabledMask(true)//是否在选择图片达到最大限制时显示一个蒙层，默认：false
                .setMinSelectNum(0)//最小选择
                .setMaxSelectNum(spaceCount)//最大选择
                .setImageSpanCount(4)
                .isEmptyResultReturn(false)//是否可以在没有选择结果时关闭 PictureSelector 页面，默认：false
                .isCameraRotateImage(true)//默认：true，拍照是否旋转图片
                .setSelectionMode(if (spaceCount == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .setCropEngine(ImageCropEngine(false))
                .setCompressEngine(ImageCompressEngine)
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .setPermissionDescriptionListener(
                    PictureSelectorPermissionDescriptionListener(
                        permissionTitle = "",
                        context = this,
                        permissionContent = ""
                    )
                )
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                        val list = result ?: arrayListOf<LocalMedia>()
                        // A null or empty result leaves the current selection and the selector
                        // view unchanged.
                        if (list.isNullOrEmpty()) return
                        val pathList: List<String> = list.map { it.formatPath() }
                        selectedPaths.apply {
                            this?.let {
                                // Paths already selected are skipped, but duplicates inside the
                                // new batch itself are not removed.
                                it.addAll(pathList.filter { path -> !it.contains(path) })
                            } ?: kotlin.run {
                                selectedPaths = pathList.toMutableList()
                            }
                        }
                        // Gives the selector view the updated path list after each accepted batch
                        // so it can show the thumbnails.
                        photoSelector.provideImagePath(selectedPaths?.copy())
                    }

                    override fun onCancel() {

                    }
                })
        }
    }

    /**
     * Maps the checked way button id to RefundWay; any other id, including -1, gives null.
     */
    private fun getRefundWay(): RefundWay? {
        return when (chooseRefundModeId) {
            R.id.id_refund_mode_1->RefundWay.REFUND//仅退款
            R.id.id_refund_mode_2->RefundWay.REFUND_RETURN_GOODS//退货退款
            else->null
        }
    }
    /**
     * Maps the five reason button ids to RefundReason, with null when no listed button is checked.
     */
    private fun getRefundReason(): RefundReason? {
        return when (chooseRefundCauseId) {
            R.id.id_refund_cause_1->RefundReason.NOT_RECEIVED_GOODS//未收到货
            R.id.id_refund_cause_2->RefundReason.GOODS_DAMAGE//商品破损
            R.id.id_refund_cause_3->RefundReason.GOODS_DISCREPANCY
            R.id.id_refund_cause_4->RefundReason.GOODS_NOT_MINE
            R.id.id_refund_cause_5->RefundReason.OTHER_REASON//其他原因
            else->null
        }
    }
    /**
     * Returns without feedback if the order info, the way or the reason is missing. The remark may
     * be empty, and pictures is null when no photo was ever picked.
     */
    private fun submit() {
        val info = refundInfo ?: return
        val way = getRefundWay() ?: return
        val reason = getRefundReason() ?: return
        val remark = etRefundRemark.text.toString()
        val so = OrderRefundSo(
            orderCode = info.orderCode,
            refundReason = reason.type,
            refundRemark = remark,
            refundWay = way.type,
            refundImgs = selectedPaths,
            skuId = info.skuId,
            skuName = info.skuName,
        )
        // The request runs in a coroutine, and the apply button stays disabled while it runs. On
        // success it shows a toast, calls doCallBack and dismisses; on failure the button is
        // enabled again and the dialog stays open with its input intact, so the user can submit
        // again.
        tvApplyRefund.isEnabled = false
        MainScope().launch {
            val success = doSubmit?.invoke(so) ?: false
            if (success) {
                toast(getString(R.string.refund_success_tips))
                doCallBack?.invoke()
                dismiss()
            } else tvApplyRefund.isEnabled = true
        }
    }
}
