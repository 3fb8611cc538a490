/*
 * Drives an overlay on top of the player that shows one of three things: a loading animation, a
 * message with action buttons, or a cover image with a play button or action list. Callers enter
 * through sendPlayStatus, which sets isShowing and hands the status to handlerPlayStatus to pick
 * the layout. Actions become buttons through createActionView, and the first one may run on its
 * own after a countdown driven by AutoPlayActionRunnable on autoHandler. hideStatusView undoes all
 * of this: it cancels the countdown, clears isShowing and fires onHide.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.invisible
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import kotlinx.android.synthetic.main.mba_vod_play_status_view.view.*

import per.goweii.statusbarcompat.StatusBarCompat

class PlayStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BasePlayerChildView(context, attrs) {
    var isShowing = false
        private set
    var onShow: (() -> Unit)? = null
    var onHide: (() -> Unit)? = null
    var onBack: (() -> Unit)? = null
    var onEvaluate: (() -> Unit)? = null
    var onDownload: (() -> Unit)? = null
    var onHandouts: (() -> Unit)? = null

    /**
     * Uses the creating thread's looper, or the main looper if that thread has none; every
     * countdown tick is posted here.
     */
    private val autoHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * This is the only countdown that releaseActionRunnable can cancel.
     */
    private var autoPlayActionRunnable: AutoPlayActionRunnable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.mba_vod_play_status_view, this, true)
        iv_back.click {
            onBack?.invoke()
        }
    }

    /**
     * Consumes touches only while the overlay is showing, so they reach the views beneath once it
     * is hidden.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = isShowing

    fun sendPlayStatus(status: PlayerStatus, massageObject: MassageObject? = null) {
        // A hide-loading request while not showing is dropped, so the view is not made visible and
        // onHide is not fired for nothing.
        if (status == PlayerStatus.STATUS_HIDE_LOADING && !isShowing) {
            return
        }
        checkOrientation()
        isShowing = true
        // Loading transitions do not count as showing the overlay; only message, error, network
        // and cover states fire onShow.
        if (status != PlayerStatus.STATUS_HIDE_LOADING && status != PlayerStatus.STATUS_SHOW_LOADING) {
            onShow?.invoke()
        }
        handlerPlayStatus(status, massageObject)
    }

    private fun handlerPlayStatus(status: PlayerStatus, massageObject: MassageObject?) {
        visibleThis()
        when (status) {
            PlayerStatus.STATUS_PLAY_ERROR -> {
                showStatusLayout()
                // showMassageView returns Unit, so the fallback runs only when massageObject is
                // null, which hides the overlay.
                massageObject?.showMassageView() ?: hideStatusView()
            }
            PlayerStatus.STATUS_MASSAGE -> {
                showStatusLayout()
                massageObject?.showMassageView() ?: hideStatusView()
            }
            PlayerStatus.STATUS_MOBILE_NETWORK -> {
                showStatusLayout()
                massageObject?.showMassageView() ?: hideStatusView()
            }
            PlayerStatus.STATUS_SHOW_LOADING -> {
                showStatusLayout()
                showLoadingView()
            }
            PlayerStatus.STATUS_HIDE_LOADING -> {
                showStatusLayout()
                hideStatusView()
            }
            PlayerStatus.STATUS_COVER -> {
                showCoverLayout()
                massageObject?.also { massageObject ->
                    iv_cover.loadImage(massageObject.ext, holder = R.drawable.ic_player_bg)
                    // Code 0 shows only the play button. Tapping it runs the first action's block,
                    // ignores its Boolean result and hides the overlay.
                    if (0 == massageObject.code) {
                        iv_play.visible()
                        iv_play.click {
                            massageObject.actions?.first()?.second?.invoke()
                            hideStatusView()
                        }
                        layout_cover_opt.gone()
                    }
                    // Code 1 shows the title and one button per action, with no countdown. Any
                    // other code leaves only the cover image.
                    if (1 == massageObject.code) {
                        layout_cover_opt.visible()
                        iv_play.gone()
                        layout_cover_title.text = massageObject.msg
                        layout_cover_action.removeAllViews()
                        massageObject.actions?.forEach { (title, block) ->
                            layout_cover_action.addView(createActionView(title, block, false))
                        }
                    }
                }
            }
        }
    }

    private fun showCoverLayout() {
        layout_status.gone()
        layout_cover.visible()
        iv_player_loading.gone()
    }

    private fun showStatusLayout() {
        layout_status.visible()
        layout_cover.gone()
    }

    /**
     * Builds one action button. A click cancels any countdown and runs the block, and the overlay
     * hides only if the block returns true.
     */
    private fun createActionView(actionText: String, block: () -> Boolean, isAutoPlay: Boolean): TextView {
        return TextView(context).apply {
            text = actionText
            textSize = 14f
            setTextColor(context.color(R.color.colorWhite))
            setBackgroundResource(R.drawable.shape_blue_round_corner)
            // Landscape padding is wider. onPortrait narrows existing layout_action buttons, but
            // rotating back to landscape does not widen them again.
            if (context.isLandscape()) {
                setPadding(40.dp, 10.dp, 40.dp, 10.dp)
            } else {
                setPadding(20.dp, 10.dp, 20.dp, 10.dp)
            }
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = 10.dp
                rightMargin = 10.dp
            }
            if (isAutoPlay) {
                // When the countdown ends, the block runs but its result is ignored and the
                // overlay is not hidden here.
                releaseActionRunnable()
                autoPlayActionRunnable = AutoPlayActionRunnable(this) {
                    releaseActionRunnable()
                    block.invoke()
                }
                // Posted with no delay, so the first tick shows its number at once.
                autoHandler.post(autoPlayActionRunnable!!)
            }
            click {
                releaseActionRunnable()
                if (block.invoke()) {
                    hideStatusView()
                }
            }
        }
    }

    fun releaseActionRunnable() {
        autoPlayActionRunnable?.removeRunnable()
        autoPlayActionRunnable = null
    }

    private fun showError(massageObject: MassageObject) {
        iv_back.visible()
        iv_player_loading.gone()
        layout_cover.gone()
        layout_status.visible()
        layout_message.visible()
        layout_message_title.text = massageObject.msg
    }

    private fun MassageObject.showMassageView() {
        // Code 3 hides the back button, and every other code shows it.
        showBack(code != 3)
        iv_player_loading.gone()
        layout_status.visible()
        layout_message.visible()
        layout_message_title.text = msg
        layout_action.removeAllViews()
        // Only the first action can start a countdown, and only when the message's isAutoPlay is
        // true.
        actions?.forEachIndexed { index, (title, block) ->
            layout_action.addView(
                createActionView(
                    title, block,
                    0 == index && isAutoPlay()
                )
            )
        }
    }

    /**
     * Shared teardown, also called from button clicks. layout_cover is not touched here because
     * the whole view goes GONE.
     */
    internal fun hideStatusView() {
        releaseActionRunnable()
        isShowing = false
        // handlerPlayStatus calls visibleThis, which makes the view shown again on the next
        // status.
        visibility = View.GONE
        iv_player_loading.gone()
        layout_action.removeAllViews()
        onHide?.invoke()
    }

    private fun showLoadingView() {
        layout_status.gone()
        layout_cover.gone()
        iv_player_loading.visible()
        iv_player_loading.playAnimation()
    }

    private fun checkOrientation() {
        val isLandscapeScreen = context.isLandscape()
        if (isLandscapeScreen) {
            onLandscape()
        }
        if (!isLandscapeScreen) {
            onPortrait()
        }
    }

    private fun onLandscape() {
        tv_vod_title.visible()
        // The section title is refreshed each time the landscape layout is applied.
        tv_vod_title.text = dynamicState.sectionTitle()
        // In landscape the title bar is pushed down by the status bar height so it is not drawn
        // underneath it.
        layout_title.setPaddingTop(StatusBarCompat.getHeight(context))
    }

    private fun onPortrait() {
        tv_vod_title.invisible()
        layout_title.setPaddingTop(0)
        if (0 != layout_action.childCount) {
            layout_action.children.forEach {
                if (it is TextView) {
                    it.setPadding(20.dp, 10.dp, 20.dp, 10.dp)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads orientation from the new configuration, not from context, since the change is
        // being delivered here.
        val isLandscapeScreen = newConfig.isLandscape()
        if (isLandscapeScreen) {
            onLandscape()
        }
        if (!isLandscapeScreen) {
            onPortrait()
        }
    }

    fun showBack(isShow: Boolean) {
        iv_back.visible(isShow)
    }

    /** Counts down on the action text every second, then runs [onCountDownEnd]. */
    inner class AutoPlayActionRunnable(val textView: TextView, private val onCountDownEnd: () -> Unit) : Runnable {
        /**
         * With 5000 and 1000, the ticks show text+"5s", "4s", "3s", "2s", "1s". The sixth run sees
         * 0 and calls onCountDownEnd, about five seconds after the first post.
         */
        private var delayMillis = 5000L
        private var uptimeMillis = 1000L
        /**
         * The original label is captured once, so the seconds suffix is rebuilt each tick instead
         * of piling up, and removeRunnable can restore it.
         */
        private val text = textView.text

        override fun run() {
            logD("AutoPlayActionRunnable $delayMillis")
            if (delayMillis > 0) {
                textView.text = "$text${delayMillis / uptimeMillis}s"
                delayMillis -= uptimeMillis
                autoHandler.postDelayed(this, uptimeMillis)
            } else {
                onCountDownEnd.invoke()
            }
        }

        /**
         * Restores the plain label and removes any pending tick, so a cancelled countdown never
         * reaches onCountDownEnd.
         */
        fun removeRunnable() {
            textView.text = text
            autoHandler.removeCallbacks(this)
        }
    }
}
