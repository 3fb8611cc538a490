/*
 * A fading, dimmed dialog layer with two looks chosen by showType: a prompt to follow a service,
 * whose button routes to routerUrl, and a success notice that closes itself after two seconds.
 * Chained setters store the type, texts and URL, and show records the server time. onAppear
 * applies the chosen look each time the layer appears, so the setters must be called before show.
 * Dismissing cancels the auto-close countdown.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.setTextColorRes
import com.elneren.common.ext.textSizeToSp
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.serverTime
import com.misalix.router.addEntranceId
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class SubscribeDialog(val mContext: Context) : DialogLayer(mContext) {

    /**
     * These views are looked up lazily from the inflated layout, so they must not be read before
     * the layer's view exists; their first use is in onCreate and onAppear.
     */
    private val contentview: ConstraintLayout by lazy { requireView(R.id.contentview) }
    private val tv_title: TextView by lazy { requireView(R.id.tv_title) }
    private val tv_subscribe: TextView by lazy { requireView(R.id.tv_subscribe) }
    private val iv_close: ImageView by lazy { requireView(com.misalix.router.R.id.iv_close) }
    private val view_space: View by lazy { requireView(R.id.view_space) }
    /**
     * Set from serverTime each time show is called.
     */
    private var showTime = 0L
    private var viewName = ""
    /**
     * content is shown only in success mode and title only in subscribe mode; an empty value falls
     * back to a default string resource.
     */
    private var content = ""
    private var title = ""
    private var routerUrl = ""
    /**
     * A value other than the two companion constants matches no branch in changeViewByType, so the
     * layout stays as inflated.
     */
    private var showType = SHOW_SUBSCRIBE_SERVICE_DIALOG

    init {
        contentView(R.layout.dialog_subscribe)
            .backgroundDimDefault()
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator? {
                    return AnimatorHelper.createAlphaInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator? {
                    return AnimatorHelper.createAlphaOutAnim(target)
                }
            })
    }

    override fun onCreate() {
        super.onCreate()
        // Routes to routerUrl after convertUrl appends the entrance id "live_subscribe", then
        // closes the dialog.
        tv_subscribe.click {
            MbaRouter.routerWithUrl(routerUrl, urlInterceptor = {
                it?.addEntranceId("live_subscribe")
            })
            dismiss()
        }
        iv_close.click {
            dismiss()
        }
    }

    /**
     * The look is reapplied on every appearance, so a type change between two shows takes effect
     * on the next one.
     */
    override fun onAppear() {
        super.onAppear()
        changeViewByType()
    }

    override fun onDismiss() {
        // Cancelling here stops a countdown that is still running from firing onFinish after the
        // dialog has already closed.
        countDownTimer.cancel()
        super.onDismiss()
    }

    /**
     * The two branches differ in spacing (for example, a spacer of 20dp versus 10dp and title
     * padding of 24dp versus 18dp), alignment, and how the button looks and behaves.
     */
    private fun changeViewByType() {
        when (showType) {
            SHOW_SUBSCRIBE_SERVICE_DIALOG -> {
                view_space.layoutParams.height = 20.dp
                contentview.setPaddingBottom(20.dp)
                tv_title.setPaddingTop(24.dp)
                tv_title.text = if (title.isNullOrEmpty())
                    mContext.getString(R.string.follow_mab_server_five_notification) else title
                tv_title.textSizeToSp(16)
                tv_title.gravity = Gravity.LEFT
                tv_subscribe.text = tv_subscribe.context?.getString(R.string.go_follow)
                tv_subscribe.setBackgroundResource(R.drawable.shape_round_blue_bg)
                tv_subscribe.setTextColorRes(R.color.colorTextWhite)
                tv_subscribe.isClickable = true
                tv_subscribe.setPaddingTop(5.dp)
                tv_subscribe.setPaddingBottom(5.dp)
                // In subscribe mode the dialog can be closed only with the close icon or the
                // button; touching outside does nothing.
                cancelableOnTouchOutside(false)
                iv_close.visible()
            }
            SHOW_SUBSCRIBE_SUCCESS -> {
                view_space.layoutParams.height = 10.dp
                contentview.setPaddingBottom(16.dp)
                tv_title.setPaddingTop(18.dp)
                tv_title.text = tv_title.context?.getString(R.string.course_subscribe_success)
                tv_title.textSizeToSp(20)
                tv_title.gravity = Gravity.CENTER_HORIZONTAL
                tv_subscribe.text = if (content.isNullOrEmpty())
                    mContext.getString(R.string.five_minutes_before_the_air) else content
                tv_subscribe.setBackgroundResource(R.color.colorTranslucent)
                tv_subscribe.setTextColorRes(R.color.mba_primary_text_color)
                // The button becomes plain text here, so tapping it does not trigger the routing
                // listener set in onCreate.
                tv_subscribe.isClickable = false
                tv_subscribe.setPaddingTop(0)
                tv_subscribe.setPaddingBottom(0)
                cancelableOnTouchOutside(true)
                iv_close.gone()
                // Success mode closes itself, which is why the close icon is hidden and touching
                // outside is allowed.
                countDownTimer.start()
            }
        }
    }

    /**
     * Each setter returns the same instance for chaining; setContent and setTitle take string
     * resource ids and resolve them at once through mContext.
     */
    fun showType(type: Int): SubscribeDialog {
        return apply { this.showType = type }
    }

    fun setRouterUrl(routerUrl: String): SubscribeDialog {
        return apply { this.routerUrl = routerUrl }
    }

    fun setContent(content: Int): SubscribeDialog {
        return apply { this.content = mContext.getString(content) }
    }

    fun setTitle(title: Int): SubscribeDialog {
        return apply { this.title = mContext.getString(title) }
    }

    fun viewName(viewName: String): SubscribeDialog {
        return apply { this.viewName = viewName }
    }

    /**
     * The time is captured before super.show, so it is set before any appear callback runs.
     */
    override fun show() {
        showTime = serverTime()
        super.show()
    }

    // Closes the success dialog automatically after two seconds
    private val countDownTimer = object : CountDownTimer(2000, 1000) {
        // Ticks every second are ignored; only onFinish has an effect.
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            dismiss()
        }
    }

    companion object {
        /**
         * Values accepted by showType.
         */
        const val SHOW_SUBSCRIBE_SERVICE_DIALOG = 1  // subscribe
        const val SHOW_SUBSCRIBE_SUCCESS = 2  // subscribe_success
    }
}
