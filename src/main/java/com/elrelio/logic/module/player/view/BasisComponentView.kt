/*
 * Base of the player's control components (top bar, gesture layer, bottom bar): a FrameLayout that
 * is its own control view, keeps the InterVideoController it is attached to and the style and
 * entrance type it was created with, and answers the type/style questions the components ask.
 * Every InterControlView callback is a no-op unless a component overrides it; a visibility change
 * shows or hides the component with the controller's fade.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.elneren.common.ext.isLandscape
import com.elrelio.logic.module.player.interfac.InterControlView
import com.elrelio.logic.module.player.interfac.InterVideoController
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_EXAM
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_GLOBAL_COURSE
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_GLOBAL_TRY_SEE
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_INTRO
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_LAND
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_OFFLINE
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_PLAN
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_TRY_SEE
import com.elrelio.logic.module.player.mdoel.VOD_STYLE_AD

/**
 * The controller calls attach first and then onControlViewCreated. That call records style and
 * type and at once runs onLandscape or onPortrait for the current orientation, so subclasses build
 * their content in those hooks. Until attach, state() returns a lazily made DefaultDynamicState,
 * and isShowing, isLocked and touchIntercept return false. Subclasses override only the callbacks
 * they use. The type checks compare the stored entrance type with each VOD_ENTRANCE constant.
 */
abstract class BasisComponentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), InterControlView {

    var controller: InterVideoController? = null
        /**
         * The renamed getter keeps the JVM signature free for the explicit getController() below;
         * both return the same field.
         */
        @JvmName("controllerValue") get
        private set

    /** 样式：VOD_STYLE_NORMAL / VOD_STYLE_AD */
    private var style = 0

    /** 入口类型：VOD_ENTRANCE_* */
    private var type = 0

    /**
     * Built only when state() finds no controller, or a controller whose dynamicState() returns
     * null.
     */
    private val fallbackState: DynamicState by lazy { object : DefaultDynamicState() {} }

    fun getController(): InterVideoController? = controller

    fun state(): DynamicState = controller?.dynamicState() ?: fallbackState

    fun isShowing(): Boolean = controller?.isShowing() ?: false

    fun isLocked(): Boolean = controller?.isLocked() ?: false

    fun touchIntercept(e: MotionEvent): Boolean = controller?.touchIntercept(e) ?: false

    /**
     * The cast makes the call resolve to the View extension; without it the call would resolve to
     * this method and recurse.
     */
    fun isLandscape(): Boolean = (this as View).isLandscape()

    fun isADStyle() = style == VOD_STYLE_AD
    fun isPlanType() = type == VOD_ENTRANCE_PLAN
    fun isIntroType() = type == VOD_ENTRANCE_INTRO
    fun isExamType() = type == VOD_ENTRANCE_EXAM
    fun isOfflineType() = type == VOD_ENTRANCE_OFFLINE
    fun isTrySeeType() = type == VOD_ENTRANCE_TRY_SEE
    fun isLandType() = type == VOD_ENTRANCE_LAND
    fun isGlobalType() = type == VOD_ENTRANCE_GLOBAL_COURSE
    fun isGlobalTrySeeType() = type == VOD_ENTRANCE_GLOBAL_TRY_SEE

    /**
     * The component itself is the view the controller adds.
     */
    override fun getControlView(): View = this

    override fun attach(controller: InterVideoController) {
        this.controller = controller
    }

    /**
     * Subclasses that override this must call super, or style and type stay 0 and neither
     * orientation hook runs.
     */
    override fun onControlViewCreated(style: Int, type: Int) {
        this.style = style
        this.type = type
        if (isLandscape()) onLandscape() else onPortrait()
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {
        // Visibility is set first, and the given animation is then started on this view for both
        // show and hide.
        visibility = if (isVisible) View.VISIBLE else View.GONE
        startAnimation(anim)
    }

    override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {}
    override fun onPlayStateChanged(playing: Boolean) {}
    override fun onPlayBitrateChanged(index: Int) {}
    override fun onPlaySpeedChanged(speed: Float) {}
    override fun onDownloadStateChanged(state: Int) {}
    override fun onSubtitleSwitchChanged(flag: Boolean) {}
    override fun onInteractionSwitchChanged(flag: Boolean) {}
    override fun onLockStateChanged(isLocked: Boolean) {}
    override fun onPortrait() {}
    override fun onLandscape() {}
}
