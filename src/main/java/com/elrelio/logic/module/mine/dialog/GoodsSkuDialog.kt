/*
 * Shows a bottom sheet where the user picks one SKU of a mall item from a three-column grid. It
 * also shows that SKU's price, coin deduction, original price and image, and controls the buy
 * button. initView preselects the first SKU whose stock is null or nonzero, reports it through
 * chooseSku and builds the grid once. Later taps toggle the selection and re-run updateUi and
 * chooseSku. The caller feeds estimate results back through updateCourseEstimateBean, after which
 * updateWidget relabels the buy button and shows or hides the discounted price. Both updateUi and
 * updateWidget set the old-price line from the preferential-price view's visibility, so whichever
 * runs last decides it.
 */
package com.elrelio.logic.module.mine.dialog

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.logic.sys.widget.GridSpaceItemDecoration
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.GoodsSku
import com.elrelio.service_lib.api.bean.MbaMallDetail

/**
 * chooseSku receives the selected SKU, or null when the selection is cleared. toBuy runs on a buy
 * click once the welfare and balance checks pass. welfareExpire runs when the new-user welfare is
 * found expired at click time.
 */
class GoodsSkuDialog(
    val context: Context,
    val data: MbaMallDetail,
    private val chooseSku: (GoodsSku?) -> Unit,
    private val toBuy: () -> Unit,
    private val welfareExpire: () -> Unit,
) :
    BottomDialogLayer(context) {

    /**
     * A non-null adapter marks the grid as built, so later initView calls return early and only
     * refresh the buy button label.
     */
    private var adapter: GoodsSkuAdapter? = null

    /**
     * Follows the SKU last passed to updateUi with a non-null value; a null stock counts as
     * available. It stays 0 when no SKU qualifies, and updateWidget then shows the sold-out label.
     */
    private var stock: Int = 0

    /**
     * Latest estimate passed to updateCourseEstimateBean; its deductAllAmount and first coupon's
     * takeStatus drive the preferential price and the button label.
     */
    private var courseEstimateBean: CourseEstimateBean? = null


    override fun getLayoutId(): Int = R.layout.dialog_goods_sku

    /**
     * With swiping off, the sheet closes only through the close icon or after a buy with a checked
     * SKU.
     */
    override fun canSwipeDismiss(): Boolean = false

    override fun initView() {
        // Runs before the early return, so every initView refreshes the button label; with a null
        // SKU the fallback branch keeps the current text.
        updateWidget(null)
        if (null != adapter) {
            return
        }

        getContentView()?.apply {
            findViewById<ImageView>(R.id.iv_close).click { dismiss() }
            // A SKU is selectable when its stock is null or nonzero, e.g. stocks [0, null, 5] pick
            // the second. It is checked before updateUi runs so the buy button's "any checked"
            // test sees it.
            var skuItem = data.skuList?.firstOrNull { it.stock == null || it.stock != 0 }
            stock = skuItem?.stock ?: 0
            skuItem?.apply { check = true }
            //添加默认选中
            this@GoodsSkuDialog.updateUi(skuItem)
            // Called even with null, so the caller also learns when no SKU can be chosen.
            this@GoodsSkuDialog.chooseSku(skuItem)
            initRecyclerView()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.constraint_layout)
            //等布局加载完成以后把弹窗高度设为屏幕高度的70%
            constraintLayout.post {
                // These are the content view's own params, not constraintLayout's;
                // constraintLayout only provides the post queue so this runs after layout.
                val params = layoutParams
                //获取屏幕高度
                params.height = (ScreenUtils.getScreenHeight() * 0.7).toInt()
                layoutParams = params
            }
        }
    }

    private fun initRecyclerView() {
        getContentView()?.run {
            // Assigning flags replaces every other paint flag, which is why anti-aliasing is set
            // again right after.
            findViewById<TextView>(R.id.tv_class_old_price).paint.apply {
                flags = Paint.STRIKE_THRU_TEXT_FLAG
                isAntiAlias = true
            }
            // Created only here; its existence makes later initView calls skip this whole setup,
            // so listeners and the decoration are added once.
            adapter = GoodsSkuAdapter()
            findViewById<RecyclerView>(R.id.recycler_view_sku).layoutManager =
                GridLayoutManager(context, 3)
            findViewById<RecyclerView>(R.id.recycler_view_sku).adapter = adapter?.apply {
                setNewData(this@GoodsSkuDialog.data.skuList)
                // Tapping a SKU with stock exactly 0 does nothing. Tapping the checked SKU
                // unchecks it and passes null on; tapping another unchecks all the rest. Example:
                // index 1 checked, tap index 2, then 1 becomes false, 2 true, and updateUi(sku2)
                // runs.
                setOnItemClickListener { _, _, position ->
                    if (this.data[position].stock != null && this.data[position].stock == 0) {
                        return@setOnItemClickListener
                    }
                    this.data.forEachIndexed { index, sku ->
                        if (index != position) {
                            sku.check = false
                        } else {
                            sku.check = !sku.check
                            if (sku.check) {
                                this@GoodsSkuDialog.updateUi(sku)
                                this@GoodsSkuDialog.chooseSku(sku)
                            } else {
                                this@GoodsSkuDialog.updateUi(null)
                                this@GoodsSkuDialog.chooseSku(null)
                            }
                        }
                    }
                    notifyDataSetChanged()
                }
                setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        R.id.iv_image -> {
                            // The preview list holds every SKU's image in adapter order, so the
                            // tapped position is also the right start index.
                            val imageList = adapter?.data?.map { it.image440 } ?: mutableListOf()
                            ImagePreviewDialog(this@GoodsSkuDialog.context)
                                .setImageUrl(imageList)
                                .defaultIndex(position)
                                .saveImage(true)
                                .title(context.getString(R.string.mine_mall_goods_details_image))
                                .show()
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.recycler_view_sku).addItemDecoration(
                GridSpaceItemDecoration(
                    16.dp, 16.dp, false
                )
            )
        }
    }

    /**
     * Each shown value comes from the SKU, falling back to the item-level value in data when the
     * SKU or its field is null.
     */
    private fun updateUi(skuItem: GoodsSku?) {
        skuItem?.let { stock = it.stock ?: Int.MAX_VALUE }
        val spuStyle = skuItem?.spuStyle ?: data.spuStyle

        //商品价格
        val salePrice = skuItem?.salePrice ?: data.salePrice

        //商品显示价格
        val salePriceName = skuItem?.salePriceName ?: data.salePriceName

        //大图
        val image440 = skuItem?.image440 ?: data.image440

        getContentView()?.run {

            // The listener is replaced on every updateUi call so it captures the current skuItem.
            findViewById<TextView>(R.id.tv_buy).click {
                // An expired new-user welfare blocks the purchase: the button is disabled and
                // relabelled, and welfareExpire is told instead of toBuy.
                if (UserController.isNewUser() &&
                    UserController.isWelfareExpire() && data.newUserSku
                ) {
                    toastShort(R.string.new_welfare_expired)
                    findViewById<TextView>(R.id.tv_buy).isEnabled = false
                    findViewById<TextView>(R.id.tv_buy).text =
                        findViewById<TextView>(R.id.tv_buy).context.getString(R.string.mine_mall_not_new_user)
                    welfareExpire()
                    return@click
                }

                // Integer division: salePrice 250 needs a balance of at least 2. With no SKU
                // selected the required amount is 0, so the check passes.
                if (data.isDSBGoods && UserController.loadUserProfile().statis.dsb < (skuItem?.salePrice
                        ?: 0) / 100
                ) {
                    toastShort("大师币余额不足")
                    return@click
                }

                toBuy()
                // The sheet stays open after toBuy unless a checked SKU with a non-null skuId
                // exists.
                if (adapter?.data?.firstOrNull { it.check }?.skuId != null) {
                    dismiss()
                }
            }
            //商品价格为0时不拼接价格前缀
            val price = findViewById<TextView>(R.id.tv_price)
            // Style 1 shows the price prefix at 12 (the true argument makes it sp) before the
            // name, with no icon, and skips the prefix when the price is 0. Any other style shows
            // the coin icon and the plain name.
            price.text = if (spuStyle == 1) {
                findViewById<TextView>(R.id.tv_price).drawableLeft(null)
                val spanUtils = SpanUtils()
                if (salePrice != 0) {
                    spanUtils.append(context.getString(R.string.com_price))
                        .setFontSize(12, true)
                }
                spanUtils.append(salePriceName).create()
            } else {
                findViewById<TextView>(R.id.tv_price)
                    .drawableLeft(context.drawable(R.drawable.ic_gold_mba_coin_small))
                salePriceName
            }

            // Hidden when the deduction (the SKU's, else the item's) is 0; the text is set either
            // way.
            val tvMaxDeductibleAmount = findViewById<TextView>(R.id.tv_max_deductible_amount)
            //抵扣的钱为0：不显示
            tvMaxDeductibleAmount.visibility =
                if (skuItem?.coinDeductAmount ?: data.coinDeductAmount != 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            tvMaxDeductibleAmount.text = getString(R.string.mine_mall_coin_deduction).format(
                skuItem?.coinDeductAmountName ?: data.coinDeductAmountName
            )

            val tvClassOldPrice = findViewById<TextView>(R.id.tv_class_old_price)
            // True when the preferential price is NOT visible; the old price shows only then and
            // only when the original price is nonzero.
            val isShowPreferentialPrice =
                findViewById<TextView>(R.id.tv_preferential_price).visibility != View.VISIBLE

            tvClassOldPrice.visibility = if (
                isShowPreferentialPrice &&
                (skuItem?.originalPrice ?: data.originalPrice) != 0
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            findViewById<TextView>(R.id.tv_class_old_price).text =
                getString(R.string.com_old_price_temp).format(
                    skuItem?.originalPriceName ?: data.originalPriceName
                )

            findViewById<ImageView>(R.id.iv_preview).loadImageRoundedCorners(image440, 10.dp)
            findViewById<ImageView>(R.id.iv_preview).click {
                // indexOf gives -1 when the shown image is the item fallback and matches no SKU's
                // image.
                val imageList = adapter?.data?.map { it.image440 } ?: return@click
                ImagePreviewDialog(this@GoodsSkuDialog.context)
                    .setImageUrl(imageList)
                    .defaultIndex(imageList.indexOf(image440))
                    .saveImage(true)
                    .title(context.getString(R.string.mine_mall_goods_details_image))
                    .show()
            }

            // A new-user-only item stays disabled for users who do not qualify; otherwise the
            // button is enabled only while some SKU is checked.
            if (checkNewWelfare()) {
                findViewById<TextView>(R.id.tv_buy).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tv_buy)?.run {
                    isEnabled = data.skuList?.any { it.check } == true
                }
            }
        }
    }

    /**
     * Stores the estimate, then refreshes the widgets for the given SKU; nothing is redrawn while
     * the sheet is not shown.
     */
    fun updateCourseEstimateBean(courseEstimateBean: CourseEstimateBean?, goodsSku: GoodsSku?) {
        this.courseEstimateBean = courseEstimateBean
        updateWidget(goodsSku)
    }

    /**
     * Label priority is welfare ineligibility, then sold out, then an unclaimed first coupon, then
     * "立即兑换" for DSB SKUs or the buy-now text. A null SKU keeps the existing text in the last
     * case.
     */
    private fun updateWidget(skuItem: GoodsSku?) {
        if (!isShown()) return
        getContentView()?.apply {
            //更新购买按钮的文本
            findViewById<TextView>(R.id.tv_buy).text = when {
                checkNewWelfare() -> {
                    //新手福利商品校验
                    getString(R.string.mine_mall_not_new_user)
                }

                stock == 0 -> {
                    //商品已售罄
                    getString(R.string.course_sold_out)
                }

                courseEstimateBean?.couponList?.firstOrNull()
                    ?.takeStatus == false -> {
                    //商品有优惠券需要去领取
                    getString(R.string.com_coupon_purchase)
                }

                else -> {
                    //保底显示
                    skuItem?.run {
                        if (this.isDSBGoods) "立即兑换"
                        else getString(R.string.com_buy_now)
                    } ?: findViewById<TextView>(R.id.tv_buy).text
                }
            }

            //优惠后的价格
            val isPreferential = (courseEstimateBean?.deductAllAmount ?: 0) > 0

            // Shown only when deductAllAmount is above 0; a null estimate or an amount of 0 hides
            // it.
            findViewById<TextView>(R.id.tv_preferential_price).apply {
                if (isPreferential) {
                    visible()
                    text = getString(R.string.com_preferential_price)
                        .format(courseEstimateBean?.actualAmountName)
                } else {
                    gone()
                }
            }

            // Re-evaluates the old price after the preferential view's visibility may have
            // changed, but only when a SKU is passed.
            skuItem?.apply {
                val tvClassOldPrice = findViewById<TextView>(R.id.tv_class_old_price)
                val isShowPreferentialPrice =
                    findViewById<TextView>(R.id.tv_preferential_price).visibility != View.VISIBLE

                tvClassOldPrice.visibility = if (
                    isShowPreferentialPrice &&
                    (this.originalPrice ?: this@GoodsSkuDialog.data.originalPrice) != 0
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * True for a new-user-only item when the user is not new or the welfare has expired.
     */
    private fun checkNewWelfare(): Boolean {
        return data.newUserSku
                && (!UserController.isNewUser() || UserController.isWelfareExpire())
    }
}
