/*
 * Shows one side-panel ad with an image, a close icon and an optional countdown. A tap anywhere
 * routes to the ad's link and reports the click. showAd stores the ad, reports a display, loads
 * the image and wires up the close icon. If the ad sets countDownTimeShow, a one-second
 * CountDownTimer updates the text and calls onClose when it ends. The owner stops that timer with
 * cancelTimer.
 */
package com.elrelio.logic.module.common.ui

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadGif
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Ad

class SidebarADView : FrameLayout {

    /**
     * All three constructors run the same inflation and click setup, so the view works whether it
     * is built in code or from XML.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_siderbar_ad, this)
        ivAd = findViewById(R.id.iv_ad)
        ivClose = findViewById(com.misalix.router.R.id.iv_close)
        tvCountdown = findViewById(R.id.tv_countdown)
        this.click {
            // Taps made before showAd do nothing, because ad is still null.
            ad?.let {
                MbaRouter.routerWithUrl(it.relaUrl)
                // The click is reported only after showAd has created the tracking event.
                clickAdEvent?.let {
                    reportAdClick(it,"弹窗广告位",viewName,"首页侧边栏弹窗",ad?.name?:"",ad?.id.toString())
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_siderbar_ad, this)
        ivAd = findViewById(R.id.iv_ad)
        ivClose = findViewById(com.misalix.router.R.id.iv_close)
        tvCountdown = findViewById(R.id.tv_countdown)
        this.click {
            ad?.let {
                MbaRouter.routerWithUrl(it.relaUrl)
                clickAdEvent?.let {
                    reportAdClick(it,"弹窗广告位",viewName,"首页侧边栏弹窗",ad?.name?:"",ad?.id.toString())
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_siderbar_ad, this)
        ivAd = findViewById(R.id.iv_ad)
        ivClose = findViewById(com.misalix.router.R.id.iv_close)
        tvCountdown = findViewById(R.id.tv_countdown)
        this.click {
            ad?.let {
                MbaRouter.routerWithUrl(it.relaUrl)
                clickAdEvent?.let {
                    reportAdClick(it,"弹窗广告位",viewName,"首页侧边栏弹窗",ad?.name?:"",ad?.id.toString())
                }
            }
        }
    }

    private val ivAd: ImageView
    private val ivClose: ImageView
    private val tvCountdown: TextView

    private var countdownTimer: CountDownTimer? = null

    private var ad: Ad? = null

    private var viewName: String = ""

    /**
     * A fresh timing track is created on each showAd call.
     */
    private var clickAdEvent: EventTrack.TimeEventTrack? = null

    fun showAd(ad: Ad, viewName: String, onClose: () -> Unit) {
        countdownTimer?.cancel()
        this.ad = ad
        this.viewName = viewName
        clickAdEvent = EventTrack.TimeEventTrack()
        MBA_Display.reportAdDisplay("弹窗广告位", viewName, "首页侧边栏弹窗", ad.name, ad.id.toString())

        // Any URL that contains ".gif" anywhere, even in a query string, is loaded as a GIF.
        if (ad.img.contains(".gif")) {
            ivAd.loadGif(ad.img)
        } else {
            ivAd.loadImage(ad.img)
        }
        ivClose.click {
            onClose()
        }
        // A null or 0 value hides the countdown and skips the timer, so onClose then runs only
        // from the close icon.
        if ((ad.countDownTimeShow ?: 0L) == 0L) {
            tvCountdown.gone()
            return
        }
        tvCountdown.visible()
        // The value is in seconds; for example, 90 gives a 90000 ms timer that ticks every 1000
        // ms.
        val countdownTime = ad.countDownTimeShow!!.toLong()
        countdownTimer = object : CountDownTimer(countdownTime * 1000, 1000) {
            override fun onFinish() {
                onClose()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, rounded down.
                val time = millisUntilFinished / 1000
                // At a day or more left, the text is only set once
                if (time < 86400L || tvCountdown.text.isNullOrEmpty()) {
                    tvCountdown.text = TimeUtils.friendlyTimeSpan1(time)
                }
            }
        }
        countdownTimer?.start()
        // Relayout is needed because the countdown text has just become visible.
        requestLayout()
    }

    /**
     * After cancelling, onFinish no longer fires, so onClose will not be called by the timer.
     */
    fun cancelTimer() {
        countdownTimer?.cancel()
    }
}
