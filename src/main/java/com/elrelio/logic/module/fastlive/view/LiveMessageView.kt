/*
 * Hosts live-stream message overlays in two stacked full-size containers, tip messages below and
 * state messages on top, each shown only while it holds a child. Callers add and remove
 * BaseMsgView items by name or instance, optionally with a delay. Two lists mirror what each
 * container holds, including views still waiting on a delayed attach. Orientation and float-mode
 * changes are pushed to every tracked view, and each new view is brought up to date before it
 * attaches. Back and share taps from full-screen views are forwarded to the listeners set on this
 * view.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elneren.common.ext.isLandscape
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.msgview.BaseFullMsgView
import com.elrelio.logic.module.fastlive.msgview.BaseMsgView
import com.elrelio.logic.module.fastlive.msgview.msgView

class LiveMessageView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Property initializers run before this body, so both containers and lists already exist here.
     * The state container is added second, so FrameLayout draws it above the tip container.
     * Setting isLandscape last goes through its setter and pushes the starting orientation to the
     * tracked views.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addViewInLayout(tipMsgContainer, childCount, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addViewInLayout(stateMsgContainer, childCount, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isLandscape = isLandscape(this)
    }

    /**
     * Orientation is read again from the context's current configuration, and the setter
     * broadcasts it to every tracked message view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val config = context.resources.configuration
        isLandscape = isLandscape(config)
    }

    /**
     * Invoked for every message view either container reports as added or removed, whether tip or
     * state.
     */
    var onMessageViewAdded: ((BaseMsgView) -> Unit)? = null
    var onMessageViewRemoved: ((BaseMsgView) -> Unit)? = null

    var onShare: (() -> Unit)? = null
    var onBack: (() -> Unit)? = null

    /**
     * Read only when a full-screen view is added, so changing it later does not update views
     * already shown.
     */
    var canShare: Boolean = false

    private val tipMsgContainer: MessageViewContainer = MessageViewContainer(context).apply {
        visibility = View.GONE
        // Inside apply, visibility and childCount belong to the container, so it shows on the
        // first child and hides again once its last child goes.
        onMessageViewAdded = { view ->
            visibility = View.VISIBLE
            dispatchTipMessageViewAdded(view)
        }
        onMessageViewRemoved = { view ->
            visibility = if (childCount > 0) View.VISIBLE else View.GONE
            dispatchTipMessageViewRemoved(view)
        }
    }

    private val stateMsgContainer: MessageViewContainer = MessageViewContainer(context).apply {
        visibility = View.GONE
        onMessageViewAdded = { view ->
            visibility = View.VISIBLE
            dispatchStateMessageViewAdded(view)
        }
        onMessageViewRemoved = { view ->
            visibility = if (childCount > 0) View.VISIBLE else View.GONE
            dispatchStateMessageViewRemoved(view)
        }
    }

    /**
     * Hold views from the moment they are added, even before a delayed attach completes. The most
     * recently added view is last.
     */
    private val tipMsgViews = arrayListOf<BaseMsgView>()
    private val stateMsgViews = arrayListOf<BaseMsgView>()

    var isLandscape: Boolean = false
        /**
         * Private setter: every assignment, even to the same value, re-notifies all tracked views.
         */
        private set(value) {
            field = value
            if (value) {
                switchToLandscape()
            } else {
                switchToPortrait()
            }
        }

    var isFloating: Boolean = false
        private set(value) {
            field = value
            if (value) {
                switchToFloatMode()
            } else {
                switchToNormalMode()
            }
            // Float mode can change this view's size, so a new layout pass is requested.
            requestLayout()
        }

    fun onFloatModeChanged(isFloating: Boolean) {
        this.isFloating = isFloating
    }

    /**
     * Any view with the same name is detached first, whether it is a tip or a state view. The new
     * view gets the current orientation and float mode before it attaches. The back and share
     * lambdas read onBack and onShare only when tapped, so later changes to those listeners still
     * apply. A delay of 0 or less attaches at once.
     */
    fun addTipMessageView(msgView: BaseMsgView, delay: Long = 0) {
        findMessageViewByName<BaseMsgView>(msgView.name)?.detach()
        msgView.onOrientationChanged(isLandscape)
        msgView.onFloatModeChanged(isFloating)
        if (msgView is BaseFullMsgView) {
            msgView.setBackgroundResource(R.color.liveTipMsgBg)
            msgView.onBack = {
                onBack?.invoke()
            }
            msgView.onShare = {
                onShare?.invoke()
            }
            msgView.showShare = canShare
        }
        tipMsgViews.add(msgView)
        if (delay <= 0) {
            msgView.attach(tipMsgContainer)
        } else {
            msgView.attachDelayed(tipMsgContainer, delay)
        }
    }

    /**
     * Same flow as addTipMessageView, but it uses the state container and an opaque black
     * background for full-screen views.
     */
    fun addStateMessageView(msgView: BaseMsgView, delay: Long = 0) {
        findMessageViewByName<BaseMsgView>(msgView.name)?.detach()
        msgView.onOrientationChanged(isLandscape)
        msgView.onFloatModeChanged(isFloating)
        if (msgView is BaseFullMsgView) {
            msgView.setBackgroundResource(R.color.colorBlackPure)
            msgView.onBack = {
                onBack?.invoke()
            }
            msgView.onShare = {
                onShare?.invoke()
            }
            msgView.showShare = canShare
        }
        stateMsgViews.add(msgView)
        if (delay <= 0) {
            msgView.attach(stateMsgContainer)
        } else {
            msgView.attachDelayed(stateMsgContainer, delay)
        }
    }

    /**
     * Uses the fixed key "live_loading", so a repeated call replaces the earlier loading view. It
     * always attaches to the tip container at once.
     */
    fun addLoadingView() {
        findMessageViewByName<BaseMsgView>("live_loading")?.detach()
        val msgView = LiveLoadingView()
        msgView.onOrientationChanged(isLandscape)
        msgView.onFloatModeChanged(isFloating)
        msgView.setBackgroundResource(R.color.colorTranslucent)
        msgView.onBack = {
            onBack?.invoke()
        }
        tipMsgViews.add(msgView)
        msgView.attach(tipMsgContainer)
    }

    fun removeLoadingView() {
        removeMessageViewByName("live_loading")
    }

    /**
     * Only the most recently added view with this name is removed. Back and share are cleared
     * before the detach, so a delayed detach cannot fire them in the meantime. The tracking lists
     * change only in the dispatch…Removed methods.
     */
    fun removeMessageViewByName(name: String, delay: Long = 0) {
        val msgView = findMessageViewByName<BaseMsgView>(name) ?: return
        if (msgView is BaseFullMsgView) {
            msgView.onBack = null
            msgView.onShare = null
        }
        if (delay <= 0) {
            msgView.detach()
        } else {
            msgView.detachDelayed(delay)
        }
    }

    fun removeMessageView(msgView: BaseMsgView, delay: Long = 0) {
        if (msgView is BaseFullMsgView) {
            msgView.onBack = null
            msgView.onShare = null
        }
        if (delay <= 0) {
            msgView.detach()
        } else {
            msgView.detachDelayed(delay)
        }
    }

    /**
     * Removes this layout's own children, which are the two containers. The tracking lists are
     * left as they are.
     */
    fun reuse() {
        removeAllViews()
    }

    fun clearMessageViews() {
        clearTipMessageViews()
        clearStateMessageViews()
    }

    /**
     * Every tracked tip view is detached at once, without a delay.
     */
    fun clearTipMessageViews() {
        tipMsgViews.forEach {
            it.detach()
        }
    }

    fun clearStateMessageViews() {
        stateMsgViews.forEach {
            it.detach()
        }
    }

    /**
     * Searches newest first, and tip views before state views. For example, if "a" sits at tip
     * indices 0 and 2, index 2 is returned. The cast is unchecked, so T must match the stored
     * view's real type.
     */
    fun <T : BaseMsgView> findMessageViewByName(name: String): T? {
        for (idx in tipMsgViews.indices.reversed()) {
            val item = tipMsgViews[idx]
            if (item.name == name) {
                return item as T
            }
        }
        for (idx in stateMsgViews.indices.reversed()) {
            val item = stateMsgViews[idx]
            if (item.name == name) {
                return item as T
            }
        }
        return null
    }

    /**
     * Subclass instances match as well. The first hit, newest first, in the tip list wins over
     * anything in the state list.
     */
    fun <T : BaseMsgView> findMessageViewByType(clazz: Class<T>): T? {
        for (idx in tipMsgViews.indices.reversed()) {
            val item = tipMsgViews[idx]
            if (clazz.isInstance(item)) {
                return item as T
            }
        }
        for (idx in stateMsgViews.indices.reversed()) {
            val item = stateMsgViews[idx]
            if (clazz.isInstance(item)) {
                return item as T
            }
        }
        return null
    }

    /**
     * A child with no msgView is ignored and no callback fires. The contains check prevents
     * duplicates, since the add methods have already recorded the view.
     */
    internal fun dispatchTipMessageViewAdded(child: View) {
        val childView = child.msgView ?: return
        if (!tipMsgViews.contains(childView)) {
            tipMsgViews.add(childView)
        }
        onMessageViewAdded?.invoke(childView)
    }

    /**
     * Drops the view from the tip list, then notifies onMessageViewRemoved.
     */
    internal fun dispatchTipMessageViewRemoved(child: View) {
        val childView = child.msgView ?: return
        if (tipMsgViews.contains(childView)) {
            tipMsgViews.remove(childView)
        }
        onMessageViewRemoved?.invoke(childView)
    }

    internal fun dispatchStateMessageViewAdded(child: View) {
        val childView = child.msgView ?: return
        if (!stateMsgViews.contains(childView)) {
            stateMsgViews.add(childView)
        }
        onMessageViewAdded?.invoke(childView)
    }

    internal fun dispatchStateMessageViewRemoved(child: View) {
        val childView = child.msgView ?: return
        if (stateMsgViews.contains(childView)) {
            stateMsgViews.remove(childView)
        }
        onMessageViewRemoved?.invoke(childView)
    }

    private fun switchToPortrait() {
        tipMsgViews.forEach {
            it.onOrientationChanged(false)
        }
        stateMsgViews.forEach {
            it.onOrientationChanged(false)
        }
    }

    private fun switchToLandscape() {
        tipMsgViews.forEach {
            it.onOrientationChanged(true)
        }
        stateMsgViews.forEach {
            it.onOrientationChanged(true)
        }
    }

    private fun switchToFloatMode() {
        tipMsgViews.forEach {
            it.onFloatModeChanged(true)
        }
        stateMsgViews.forEach {
            it.onFloatModeChanged(true)
        }
    }

    private fun switchToNormalMode() {
        tipMsgViews.forEach {
            it.onFloatModeChanged(false)
        }
        stateMsgViews.forEach {
            it.onFloatModeChanged(false)
        }
    }

    /**
     * Visits each direct child whose tag under tag_live_message_view is a BaseMsgView. Children
     * without that tag are skipped.
     */
    private fun ViewGroup.forEachMsgView(action: (BaseMsgView) -> Unit) {
        for (idx in 0 until childCount) {
            val child = getChildAt(idx)
            val childView = child.getTag(R.id.tag_live_message_view) ?: continue
            if (childView is BaseMsgView) {
                action(childView)
            }
        }
    }

    /**
     * Children added without explicit params fill this view.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
