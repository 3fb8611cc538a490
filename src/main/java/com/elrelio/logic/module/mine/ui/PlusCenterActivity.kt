/*
 * Renders the paid-membership page and hands a purchase to the presenter once the user has a bound
 * phone number and has accepted the agreement. loadData fires three presenter requests, and the
 * answers come back through provideProfile, providePlusSku and providePlusRight in no fixed order.
 * Because of that, each callback rebuilds the buy button's text and enabled state from whatever
 * profile and selected sku the presenter already holds. The selected sku and the pay mode live on
 * the presenter, and the click handlers write them before placeOrder runs. Payment results and
 * profile refresh requests come back through the event bus into the same presenter.
 */
package com.elrelio.logic.module.mine.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.toastShort
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.ComConstant
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.module.mine.adapter.GridSpaceItemDecorationView
import com.elrelio.logic.module.mine.adapter.PlusCenterRightAdapter
import com.elrelio.logic.module.mine.adapter.PlusCenterSkuAdapter
import com.elrelio.logic.module.mine.constracts.PlusMemberPresenter
import com.elrelio.logic.module.mine.constracts.PlusMemberView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.pay.WechatCashier
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.PlusSkuResp
import com.elrelio.service_lib.api.bean.Profile
import kotlinx.android.synthetic.main.activity_plus_center.*
import org.simple.eventbus.Subscriber
import per.goweii.statusbarcompat.StatusBarCompat
import kotlin.math.abs

class PlusCenterActivity : BaseMvpActivity<PlusMemberPresenter>(), PlusMemberView {

    /**
     * Created in initRV. After any item click, exactly one entry in its data is flagged
     * isSelected.
     */
    private var plusSkuAdapter: PlusCenterSkuAdapter? = null
    private var plusRightAdapter: PlusCenterRightAdapter? = null

    override fun initView() {
        StatusBarCompat.setIconLight(this)

        // Without LinkMovementMethod the ClickableSpan below never receives taps, and the
        // transparent highlight hides the press background on the link.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.highlightColor = Color.TRANSPARENT


        // Two segments: a lead-in in the prompt color, then a theme-colored tappable segment that
        // routes to the member policy URL.
        SpanUtils.with(tv_agreement)
            .append(getString(R.string.mine_plus_agreement_1))
            .setForegroundColor(color(R.color.mba_prompt_text_color))
            .append(getString(R.string.mine_plus_agreement_2))
            .setClickSpan(object : ClickableSpan() {

                override fun onClick(widget: View) {
                    MbaRouter.routerWithUrl(ComConstant.VIP_MEMBER_POLICY)
                }

                // Dropping the underline leaves the link marked only by its foreground color.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .setForegroundColor(color(R.color.mba_theme_normal_color))
            .create()

        iv_back.setOnClickListener { finish() }
        // Fades the title background in as the app bar collapses, over the distance between the
        // image height and the title height.
        ly_app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            if (image_collapsing.measuredHeight - abs(offset) > 0) {
                val offsetH: Int = abs(offset)


                val collapsing =
                    image_collapsing.measuredHeight.toFloat() - plus_center_title.measuredHeight

                // Example: image 600px and title 100px give a range of 500. An offset of -250
                // gives alpha 0.5, and -550 gives 1.1, which is clamped to 1.0. Once abs(offset)
                // reaches 600 the outer check skips the update, so the last alpha stays.
                var alpha = offsetH.toFloat() / collapsing



                alpha = if (alpha < 1.0f) {
                    alpha
                } else {
                    1.0f
                }

                title_bg_view.alpha = alpha
            }
        })

        // Tapping anywhere on a row checks its box and sets the presenter pay mode: the Alipay row
        // uses 1 and the WeChat row uses 2.
        ly_alipay.click {
            if (!cb_alipay.isChecked)
                cb_alipay.isChecked = true
            presenter?.payMode = 1
        }
        ly_wechat.click {
            if (!cb_wechat.isChecked)
                cb_wechat.isChecked = true
            presenter?.payMode = 2
        }

        // The two listeners mirror each other, so checking one box unchecks the other. Unchecking
        // a box directly checks its partner, which keeps exactly one selected.
        cb_alipay.setOnCheckedChangeListener { button: CompoundButton, b: Boolean ->
            cb_wechat.isChecked = !b
        }

        cb_wechat.setOnCheckedChangeListener { button: CompoundButton, b: Boolean ->
            cb_alipay.isChecked = !b
        }

        // Purchase gate. A profile with an empty mobile is sent to the bind screen first, and an
        // unchecked agreement stops with a toast. Only then is the pay mode resynced and an order
        // placed.
        tv_plus_buy.click {

            if (UserController.loadUserProfile().mobile.isEmpty()) {
                toastShort(R.string.com_no_phone_alert)
                internalStartActivity(this, BindActivity::class.java)
                return@click
            }

            if (!cb_agreement.isChecked) {
                toastShort(R.string.mine_plus_agreement_not_check)
                return@click
            }

            when {
                cb_alipay.isChecked -> {
                    presenter?.payMode = 1
                }
                cb_wechat.isChecked -> {
                    presenter?.payMode = 2
                }
            }

            presenter?.placeOrder()

        }

        initRV()
    }

    private fun initRV() {
        // Packages scroll horizontally.
        rv_plus_package.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        plusSkuAdapter = PlusCenterSkuAdapter(null)
        rv_plus_package.adapter = plusSkuAdapter

        // Marks the tapped sku selected and all others unselected, then stores it on the presenter
        // and relabels the buy button. A timed member gets the continue template with the price, a
        // forever member gets fixed text, and a non-member gets the buy template with the price.
        // The whole list is redrawn because the previous selection could be at any position.
        plusSkuAdapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->

            val list = plusSkuAdapter!!.data

            for (index in list.indices) {

                if (index == position) {
                    list[index].selected = true
                    presenter?.plusSku = list[index]
                    if (presenter?.profile?.plusUser?.plusUser == true &&
                        presenter?.profile?.plusUser?.forever == false
                    ) {
                        tv_plus_buy.text = String.format(
                            resources.getString(R.string.mine_plus_continue_temp),
                            list[index].salePriceName
                        )
                    } else if (presenter?.profile?.plusUser?.plusUser == true) {
                        tv_plus_buy.text =
                            resources.getString(R.string.mine_plus_forever_buy)
                    } else {
                        tv_plus_buy.text =
                            String.format(
                                resources.getString(R.string.mine_plus_buy_temp),
                                list[index].salePriceName
                            )
                    }
                } else {
                    list[index].selected = false
                }
            }
            plusSkuAdapter?.notifyDataSetChanged()
        })

        // Benefits use a two-column grid with 2dp spacing between cells.
        rv_plus_right.layoutManager = GridLayoutManager(this,2)
        plusRightAdapter = PlusCenterRightAdapter(null)
        rv_plus_right.adapter = plusRightAdapter

        rv_plus_right.addItemDecoration(GridSpaceItemDecorationView(this, getDp(2)))

    }

    /**
     * All three requests go out at once, and each result arrives through its own provide callback.
     */
    override fun loadData() {
        presenter?.userProfile()
        presenter?.plusSku()
        presenter?.plusRight()
    }

    /**
     * eventId 27 asks the presenter to reload the profile. eventId 16 carries a WechatPayResult in
     * obg, which is routed to onPaySuccess or to onPayErr with its error.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        val result: WechatCashier.WechatPayResult
        when (event.eventId) {
            BusEvent.EVENT_UPDATE_USER_PROFILE ->
                presenter?.userProfile()
            16 -> {
                result = event.obg as WechatCashier.WechatPayResult
                if (result.isSuccess) {
                    presenter?.onPaySuccess()
                } else
                    presenter?.onPayErr(result.err)
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }


    /**
     * Shows the nickname and a circle-cropped avatar, then picks the expiry text and button state
     * by membership. Forever members get forever text and a disabled button, timed members get
     * their expiry date and a continue label, and non-members get default text and a buy label.
     */
    override fun provideProfile(profile: Profile) {
        user_name.text = profile.profile.nickname
        Glide.with(this).load(profile.profile.avatar)
            .apply(RequestOptions().transform(GlideCircleTransform()))
            .into(iv_mine_avatar)

        if (profile.plusUser.plusUser) {
            if (profile.plusUser.forever) {
                date_of_expiry.text = resources.getString(R.string.com_forever_long)
                tv_plus_buy.text = resources.getString(R.string.mine_plus_forever_buy)
                tv_plus_buy.isEnabled = false
            } else {
                date_of_expiry.text = String.format(
                    resources.getString(R.string.mine_plus_deadline_temp),
                    profile.plusUser.expireTimeName
                )
                // The price label is written only if the presenter already holds a sku. Otherwise
                // a later sku click or providePlusSku fills it in.
                presenter?.plusSku?.let {
                    tv_plus_buy.text = String.format(
                        resources.getString(R.string.mine_plus_continue_temp),
                        it.salePriceName
                    )
                }
                tv_plus_buy.isEnabled = true

            }
        } else {
            tv_plus_buy.isEnabled = true
            date_of_expiry.text = resources.getString(R.string.mine_plus_member_def)
            presenter?.plusSku?.let {
                tv_plus_buy.text = String.format(
                    resources.getString(R.string.mine_plus_buy_temp),
                    it.salePriceName
                )
            }
        }

        // The member badge shows for both timed and forever members.
        iv_mine_member_symbol.visible(profile.plusUser.plusUser)
    }

    /**
     * Replaces the package list, then shows a pay row for each mode code in payModeList. Code 1
     * shows the Alipay row and code 2 the WeChat row. Other codes are ignored, and rows not listed
     * keep their layout visibility.
     */
    override fun providePlusSku(data: PlusSkuResp) {
        plusSkuAdapter?.setNewData(data.skuList)

        if (data.payModeList.isNotEmpty()) {
            data.payModeList.forEach {
                when (it.toInt()) {
                    1 ->
                        ly_alipay.visibility = View.VISIBLE
                    2 ->
                        ly_wechat.visibility = View.VISIBLE
                }
            }
        }
        // If the profile arrived first, this reapplies the same three-way button logic as
        // provideProfile, now using the presenter's plusSku. For non-members the buy label is set
        // only when a sku is held.
        presenter?.let {
            if (it.profile != null) {
                if (it.profile!!.plusUser.plusUser && !it.profile!!.plusUser.forever) {
                    tv_plus_buy.isEnabled = true
                    tv_plus_buy.text = String.format(
                        resources.getString(R.string.mine_plus_continue_temp),
                        it.plusSku!!.salePriceName
                    )
                } else if (it.profile!!.plusUser.plusUser) {
                    date_of_expiry.text = resources.getString(R.string.com_forever_long)
                    tv_plus_buy.text = resources.getString(R.string.mine_plus_forever_buy)
                    tv_plus_buy.isEnabled = false
                } else {
                    tv_plus_buy.isEnabled = true
                    date_of_expiry.text = resources.getString(R.string.mine_plus_member_def)
                    if (it.plusSku != null)
                        tv_plus_buy.text = String.format(
                            resources.getString(R.string.mine_plus_buy_temp),
                            it.plusSku!!.salePriceName
                        )
                }
            }
        }
    }

    /**
     * Asks UserController to reload the user profile after the presenter reports a successful
     * payment.
     */
    override fun paySuccess() {
        UserController.updateProfile()
    }

    override fun payError() {

    }

    /**
     * Example: five URLs send the first to iv_ai_right and the other four to the grid. With four
     * or fewer, the banner is hidden and all of them go to the grid.
     */
    override fun providePlusRight(data: List<String>) {

        // With more than four entries, the first one is the AI benefit image
        if (data.size>4){
            iv_ai_right.visible()
            iv_ai_right.loadImage(data[0])
            plusRightAdapter?.setNewData(data.subList(1,data.size))
        }else{
            iv_ai_right.gone()
            plusRightAdapter?.setNewData(data)
        }

    }


    /**
     * Layout inflated by the base activity for this screen.
     */
    override fun provideViewRes(): Int {
        return R.layout.activity_plus_center
    }

    /**
     * Builds the presenter with this activity as its view, which lets it call back into the
     * provide and pay methods.
     */
    override fun providePresenter(): PlusMemberPresenter? {
        return PlusMemberPresenter(this)
    }
}
