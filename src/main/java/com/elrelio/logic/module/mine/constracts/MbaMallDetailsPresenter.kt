/*
 * Drives a mall product detail screen. fetchMallDetail loads the product for spuId, stores its
 * default address, detail and physical-goods flag, and then notifies the view. courseEstimate
 * fetches coupon and price estimates for a sku, and records that sku as lastSkuId; takeCoupon and
 * fetchNewUserInfo rerun it with lastSkuId. toBuy loads the selected skuId and either shows a
 * sale-status message or, after a login check, opens OrderActivity with the stored address and
 * coupon id.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.getString
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Product
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.MbaMallDetail
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.client.ApiClient

class MbaMallDetailsPresenter(view: MBaMallDateilsView) : BaseRCPresenter<MBaMallDateilsView>(view) {

  var address: Address? = null
  var spuId: Long = 0
  var mallDetail: MbaMallDetail? = null
  var skuId: Int? = null
  var isPhysicalProduct = false
  private var couponId: Long? = null //优惠券id
  var courseEstimateBean: CourseEstimateBean? = null
  var lastSkuId: Int? = null
    private set

  /**
   * True only when the product has a new-user sku but the current user is not new, or the welfare
   * has expired.
   */
  fun checkNewWelfare(): Boolean = mallDetail?.newUserSku == true && (!UserController.isNewUser() || UserController.isWelfareExpire())

  /**
   * 地址选择
   */
  fun placeOrderAddress(addressId:Int){
    // Skips the request when the same address is already held; a null result still clears address
    // but does not notify the view.
    if (address == null || address?.id != addressId){
      request({ ApiClient.retrofit().placeOrderAddress(addressId) },{ address = it.data
        viewNotify { provideOrderAddress(it.data ?:return@viewNotify) } },{ })
    }
  }

  fun fetchMallDetail(){
    // Zero means no product has been set yet, so nothing is fetched.
    if (spuId == 0L) return
    request ({
      ApiClient.retrofit().mallSkuDetail(spuId)
    },{
      address = it.data.defaultAddress
      mallDetail = it.data
      // 实物类商品类型
      isPhysicalProduct = it.data.type == 5 || it.data.type == 7 || it.data.type == 8
      MBA_Product.reportProductBrowsing(it.data)
      viewNotify { provideDetail(it.data) }
    },{
      it.message.toString().logD()
    })
  }

  fun fetchSourceLogin() = if (isPhysicalProduct)"实物商品介绍页" else "虚拟商品介绍页"

  fun onNewIntent(spuId: Long){
    // Only a changed id triggers a reload, so repeated intents for the same product keep the
    // current state.
    if (this.spuId != spuId){
      this.spuId = spuId
      fetchMallDetail()
    }
  }

  fun takeCoupon(couponId: Int){
    request({
      ApiClient.retrofit().takeCoupon(couponId)
    },{
      // On errorFlag 0 the estimate is refetched for lastSkuId so the new coupon appears;
      // otherwise the server's message is shown.
      if (it.data.errorFlag==0) {
        courseEstimate(lastSkuId)
      } else {
        it.data.errorMessage.toastShort()
      }
    },{
      it.toast()
    })
  }

  fun toBuy(){
    if (skuId == null) return
    request({ ApiClient.retrofit().skuDetail(skuId!!) },{
      processBuy(it.data)
    },{ it.toast() })
  }

  private fun processBuy(sku: Sku){
    // Statuses 2 to 5 only show a message; any other status goes on to the login check and the
    // order page.
    when(sku.saleStatus){
      2 -> viewNotify { noInventory() }
      3 -> viewNotify { String.format(getString(R.string.course_sale_time_temp),sku.saleStartTime).toastShort() }
      4 -> viewNotify { R.string.course_sale_time_over.toastShort() }
      5 -> viewNotify { R.string.course_offline.toastShort() }
      else -> mvpActivity?.let { activity ->
          activity.checkLoginEV("商城商品购买"){
            // couponId comes from the latest courseEstimate result, so it stays null until one has
            // completed.
            mvpActivity?.internalStartActivity(
              OrderActivity::class.java,
              "sku_id" to sku.id.toString(),
              "pay_type" to 16,
              "pay_address" to address,
              "couponId" to couponId?.toString()
            )
          }
        }
    }
  }

  fun fetchNewUserInfo(){
    // Products whose newUserSku is false skip the new-user call; a null mallDetail still makes the
    // request.
    if (mallDetail?.newUserSku == false){
      courseEstimate(lastSkuId)
      return
    }
    request({ ApiClient.retrofit().newUserInfo() },{
      courseEstimate(lastSkuId)
      // Welfare is refreshed only while server time has not passed timeStamp and the user is still
      // new.
      if (serverTime() <= it.data.timeStamp && it.data.newUser)
        viewNotify { refreshWelfare(it.data.timeStamp) }
      else
        viewNotify { welfareExpire(false) }
    })
  }

  /**
   * 获取优惠券相关数据
   */
  fun courseEstimate(skuId: Int? = mallDetail?.skuId) {
    // Set before the request, so later takeCoupon and fetchNewUserInfo calls reuse this sku even
    // if the request fails.
    lastSkuId = skuId
    request({ ApiClient.retrofit().courseEstimate(skuId)}, {
      courseEstimateBean = it.data
      // The first listed coupon is the one passed to the order page; an empty or missing list
      // clears it to null.
      couponId = it.data?.couponList?.firstOrNull()?.couponId
      viewNotify { courseEstimate() }
    })
  }

  fun consult(){
    ClueUtils.jumpConsultMiniProgram(mallDetail?.preWechatCrmKey,mallDetail?.routePath,"course_pre_sale"){ _crmKey, _callback ->
      val bean = CrmClue.MALL_PRE_SALE.buildCrmClueBean(_crmKey,11, mallDetail?.id?.toInt()?:0)
      request({ ApiClient.retrofit().exchangeCrmWechatUrl(bean) },{
        // The callback receives the exchanged data on success and null on failure.
        _callback(it.data)
      }, {
        _callback(null)
      })
    }
  }
}
