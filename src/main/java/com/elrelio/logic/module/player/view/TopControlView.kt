/*
 * Builds the player's top control bar: back, evaluate, download, handouts, more, share and
 * add-plan buttons, plus a section title. Every button only forwards a PlayerOperationEvent to the
 * controller from the base class. Which parts are shown is decided by computed flags that mix the
 * current orientation with the base class's type and style queries and the player state.
 * Orientation callbacks, creation and download-state changes all rerun the same visibility and
 * download-icon logic, so the bar manages its own visibility.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.elneren.common.ext.dp
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent

/**
 Description :
・顶部操作，标题，下载，评价，离线等，自己管理可视状态
 */
class TopControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BasisComponentView(context, attrs) {

    /**
     * Inflates the layout into this view and wires every click. Each handler calls the controller
     * through a safe call, so a click before a controller is attached does nothing.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.mba_vod_top_view, this, true)

        findViewById<ImageView>(R.id.iv_top_ctl_back).click {
            getController()?.operation(PlayerOperationEvent.CLICK_BACK)
        }

        findViewById<ImageView>(R.id.iv_evaluate).click {
            getController()?.operation(PlayerOperationEvent.CLICK_EVALUATE)
        }

        findViewById<ImageView>(R.id.iv_download).click {
            getController()?.operation(PlayerOperationEvent.CLICK_DOWNLOAD)
        }

        // The portrait Lottie view sends the same download event as the static icon, so a tap
        // still works while the animation replaces the icon.
        findViewById<LottieAnimationView>(R.id.lav_port_download).click {
            getController()?.operation(PlayerOperationEvent.CLICK_DOWNLOAD)
        }

        // Sends the clicked view along with the event, unlike the landscape "more" row at
        // layout_more, which sends the event alone.
        findViewById<ImageView>(R.id.iv_more).click {
            getController()?.operation(PlayerOperationEvent.CLICK_PORT_MORE, it)
        }

        findViewById<LinearLayout>(R.id.layout_evaluate).click {
            getController()?.operation(PlayerOperationEvent.CLICK_EVALUATE)
        }

        findViewById<LinearLayout>(R.id.layout_download).click {
            getController()?.operation(PlayerOperationEvent.CLICK_DOWNLOAD)
        }

        findViewById<LinearLayout>(R.id.layout_handouts).click {
            getController()?.operation(PlayerOperationEvent.CLICK_HANDOUTS)
        }

        findViewById<LinearLayout>(R.id.layout_more).click {
            getController()?.operation(PlayerOperationEvent.CLICK_LAND_MORE)
        }

        // Passes the orientation at click time as a Boolean, so the controller learns which share
        // menu variant to open.
        findViewById<ImageView>(R.id.iv_share).click {
            getController()?.operation(
                PlayerOperationEvent.CLICK_SHOW_SHARE_MENU,
                (this@TopControlView as View).isLandscape()
            )
        }

        findViewById<ImageView>(R.id.iv_add_plan).click {
            getController()?.operation(PlayerOperationEvent.CLICK_LAND_ADD_PLAN)
        }
    }

    // The visibility rules use the View extension isLandscape(), not the member one
    private val canVisibleThis get() = (!isIntroType() || (this as View).isLandscape())
            && (!isExamType() || (this as View).isLandscape())

    /**
     * The landscape and portrait menus never show together, because each depends on the opposite
     * orientation result, and the global type hides both.
     */
    private val canVisibleLandMenu get() = (this as View).isLandscape() && !isGlobalType()
    private val canVisiblePortMenu get() = !(this as View).isLandscape() && !isGlobalType()

    /**
     * These flags are getters, not stored values, so each read re-queries type, style and
     * orientation and reflects the state at that moment.
     */
    private val canVisibleEvaluate
        get() = !isIntroType()
                && !isOfflineType()
                && !isADStyle()
                && !isTrySeeType()
                && !isExamType()
                && !isLandType()
                && !isPlanType()

    private val canVisibleDownload
        get() = !isIntroType()
                && !isOfflineType()
                && !isADStyle()
                && !isExamType()
                && !isLandType()
                && !isPlanType()
                && !isGlobalTrySeeType()

    private val canVisibleHandouts
        get() = !isIntroType()
                && !isOfflineType()
                && !isADStyle()
                && !isTrySeeType()
                && !isExamType()
                && !isLandType()
                && !isPlanType()
                && state().hasHandouts()
                && (this as View).isLandscape()

    /**
     * Needs at least one feature to offer. For example, no subtitles and no share but audio play
     * available still shows "more", unless an excluded type or style applies.
     */
    private val canVisibleMore
        get() = !isADStyle()
                && !isIntroType()
                && (state().hasSubtitle() || state().canAudioPlay() || state().enableShare())
                && !isTrySeeType()
                && !isExamType()
                && !isLandType()

    private val canVisibleTitle
        get() = !isADStyle()
                && !isIntroType()
                && (this as View).isLandscape()
                && !isExamType()
                && !isLandType()

    /**
     * Share is independent of the "more" entry and appears only for the global type with sharing
     * enabled.
     */
    private val canVisibleOnceShare
        get() = isGlobalType()
                && state().enableShare()

    /**
     * When the whole bar is barred (intro or exam type in portrait), every show or hide request
     * forces GONE and skips the base class's animation.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {
        if (canVisibleThis.not()) {
            this.visibility = View.GONE
            return
        }
        super.onVisibilityChanged(isVisible, anim)
    }

    /**
     * Fills the title and download icon from state after the base class has recorded style and
     * type, since the visibility flags depend on them.
     */
    override fun onControlViewCreated(style: Int, type: Int) {
        super.onControlViewCreated(style, type)
        logD("onControlViewCreated ${state().sectionTitle()} ${state().downloadState()}")
        findViewById<TextView>(R.id.tv_top_ctl_title).text = state().sectionTitle()
        setDownloadStateView(state().downloadState())


        // The add-plan icon is shown only when state supplies a drawable id. A null id hides it
        // and leaves the image unchanged.
        findViewById<ImageView>(R.id.iv_add_plan).apply {
            this.visibility =
                if (state().showAddPlanDrawableId() == null) View.GONE else View.VISIBLE
        }
        state().showAddPlanDrawableId()?.also {
            findViewById<ImageView>(R.id.iv_add_plan).setImageResource(it)
        }
    }

    /**
     * Landscape adds 20dp above and 10dp below the content, and portrait resets the padding to
     * zero. Both then recompute what is visible.
     */
    override fun onLandscape() {
        findViewById<LinearLayout>(R.id.layout_content).setPadding(0, 20.dp, 0, 10.dp)
        changeVisibility()
    }

    override fun onPortrait() {
        findViewById<LinearLayout>(R.id.layout_content).setPadding(0, 0, 0, 0)
        changeVisibility()
    }


    /**
     * Changes the bar's own visibility only while it is showing, so a rotation never reveals a
     * hidden bar. It calls super.setVisibility directly, bypassing any override of setVisibility.
     */
    private fun changeVisibility() {
        if (isShowing()) {
            super.setVisibility(if (canVisibleThis) View.VISIBLE else View.GONE)
        }
        findViewById<TextView>(R.id.tv_top_ctl_title).visible(canVisibleTitle)
        findViewById<LinearLayout>(R.id.ll_top_land_menu).visible(canVisibleLandMenu)
        findViewById<LinearLayout>(R.id.ll_top_port_menu).visible(canVisiblePortMenu)
        findViewById<ImageView>(R.id.iv_evaluate).visible(canVisibleEvaluate)
        findViewById<LinearLayout>(R.id.layout_evaluate).visible(canVisibleEvaluate)
        findViewById<ImageView>(R.id.iv_download).visible(canVisibleDownload)
        findViewById<LinearLayout>(R.id.layout_download).visible(canVisibleDownload)
        findViewById<LinearLayout>(R.id.layout_handouts).visible(canVisibleHandouts)

        findViewById<LinearLayout>(R.id.layout_more).visible(canVisibleMore)
        findViewById<ImageView>(R.id.iv_more).visible(canVisibleMore)


        findViewById<ImageView>(R.id.iv_share).visible(canVisibleOnceShare)
        // Runs last because it refines the download widgets that the lines above only toggled as a
        // whole.
        setDownloadStateView(state().downloadState())
    }

    /**
     * A download-state change updates only the download widgets and leaves the other buttons as
     * they are.
     */
    override fun onDownloadStateChanged(newState: Int) {
        setDownloadStateView(newState)
    }

    /**
     * Only the widget pair for the current orientation changes. Modes 1 and 2 show and play the
     * Lottie view and hide the icon. Mode 4 cancels the animation and shows the "complete"
     * drawable. Any other value shows the plain download drawable. The other orientation's pair
     * keeps whatever state it had.
     */
    private fun setDownloadStateView(downloadMode: Int) {
        logD("setDownloadStateView $canVisibleDownload")

        findViewById<LinearLayout>(R.id.layout_download).visible(canVisibleDownload)
        if (canVisibleDownload) {
            when (downloadMode) {
                1, 2 -> {
                    if (isLandscape()) {
                        findViewById<LottieAnimationView>(R.id.lav_land_download).apply {
                            visibility = View.VISIBLE
                            playAnimation()
                        }
                        findViewById<ImageView>(R.id.iv_land_download).visibility = View.GONE
                    }
                    if (!isLandscape()) {
                        findViewById<LottieAnimationView>(R.id.lav_port_download).apply {
                            visibility = View.VISIBLE
                            playAnimation()
                        }
                        findViewById<ImageView>(R.id.iv_download).visibility = View.GONE
                    }
                }
                4 -> {
                    if (isLandscape()) {
                        findViewById<LottieAnimationView>(R.id.lav_land_download).apply {
                            visibility = View.GONE
                            cancelAnimation()
                        }
                        findViewById<ImageView>(R.id.iv_land_download).apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.icon_player_download_complete)
                        }
                    }
                    if (!isLandscape()) {
                        findViewById<LottieAnimationView>(R.id.lav_port_download).apply {
                            visibility = View.GONE
                            cancelAnimation()
                        }
                        findViewById<ImageView>(R.id.iv_download).apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.icon_player_download_complete)
                        }
                    }
                }
                else -> {
                    if (isLandscape()) {
                        findViewById<LottieAnimationView>(R.id.lav_land_download).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_land_download).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_land_download).setImageResource(R.drawable.icon_player_download)
                    }
                    if (!isLandscape()) {
                        findViewById<LottieAnimationView>(R.id.lav_port_download).apply {
                            visibility = View.GONE
                        }
                        findViewById<ImageView>(R.id.iv_download).apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.icon_player_download)
                        }
                    }
                }
            }
        }
        // When download is barred, it hides the layout and the portrait icon and animation. The
        // landscape pair is not touched here.
        if (canVisibleDownload.not()) {
            findViewById<LinearLayout>(R.id.layout_download).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_download).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_port_download).visibility = View.GONE
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        //空实现拦截事件不向下传递
        return true
    }
}
