/*
 * Wraps subclass content in a shared full-screen frame that has a background image, a back icon
 * and a share icon. onCreateView inflates the frame and places the view from onCreateContentView
 * inside its container. onAttach applies the stored background, sets the icon visibility and wires
 * icon clicks to the onBack and onShare callbacks, and onDetach unhooks those clicks. Icon
 * visibility is worked out again whenever the orientation or floating mode changes, using the
 * flags the base class keeps.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.core.view.get
import com.elrelio.logic.R

abstract class BaseFullMsgView(name: String) : BaseMsgView(name) {
    /**
     * -1 means no background has been chosen; onAttach applies the value only when it is above
     * zero.
     */
    @DrawableRes private var backgroundRes: Int = -1

    var onBack: (() -> Unit)? = null
    var onShare: (() -> Unit)? = null

    protected open val shouldShowIconBack: Boolean get() = !isFloating
    /**
     * The share icon shows only when the view is not floating, is in portrait and has showShare
     * set; for example, landscape hides it even when showShare is true.
     */
    protected open val shouldShowIconShare: Boolean get() = !isFloating && !isLandscape && showShare


    @CallSuper
    override fun onCreateView(parent: ViewGroup): View {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_full_msg_view, parent, false)
        val container = view.findViewById<FrameLayout>(R.id.fl_container)
        val childView = onCreateContentView(container)
        container.addView(childView)
        return view
    }

    @CallSuper
    override fun onAttach(parent: ViewGroup, child: View) {
        @DrawableRes val background = backgroundRes
        if (background > 0) {
            // Re-applies a resource set before attach, when the background view did not yet exist.
            this.background?.setBackgroundResource(background)
        }

        getView<ImageView>(R.id.iv_back)?.let {
            it.visibility = if (shouldShowIconBack) View.VISIBLE else View.GONE
        }
        getView<ImageView>(R.id.iv_share_top)?.let {
            it.visibility = if (shouldShowIconShare) View.VISIBLE else View.GONE
        }
        getView<ImageView>(R.id.iv_back)?.setOnClickListener {
            onBack?.invoke()
        }
        getView<ImageView>(R.id.iv_share_top)?.setOnClickListener {
            onShare?.invoke()
        }
        // Called last, so the icons are configured before the base class adds the frame to the
        // parent.
        super.onAttach(parent, child)
    }

    @CallSuper
    override fun onDetach(child: View) {
        getView<ImageView>(R.id.iv_back)?.setOnClickListener(null)
        getView<ImageView>(R.id.iv_share_top)?.setOnClickListener(null)
        super.onDetach(child)
    }

    @CallSuper
    override fun onOrientationChanged(isLandscape: Boolean) {
        // Super runs first so the visibility getters read the new isLandscape value.
        super.onOrientationChanged(isLandscape)
        getView<ImageView>(R.id.iv_back)?.let {
            it.visibility = if (shouldShowIconBack) View.VISIBLE else View.GONE
        }
        getView<ImageView>(R.id.iv_share_top)?.let {
            it.visibility = if (shouldShowIconShare) View.VISIBLE else View.GONE
        }
    }

    @CallSuper
    override fun onFloatModeChanged(isFloating: Boolean) {
        super.onFloatModeChanged(isFloating)
        getView<ImageView>(R.id.iv_back)?.let {
            it.visibility = if (shouldShowIconBack) View.VISIBLE else View.GONE
        }
        getView<ImageView>(R.id.iv_share_top)?.let {
            it.visibility = if (shouldShowIconShare) View.VISIBLE else View.GONE
        }
    }

    abstract fun onCreateContentView(container: ViewGroup): View

    protected val container: FrameLayout? get() = getView(R.id.fl_container)
    protected val background: ImageView? get() = getView(R.id.iv_background)
    protected val content: View? get() {
        val container = container ?: return null
        // Returns the content only when the container holds exactly one child; an empty container
        // or several children give null.
        return if (container.childCount == 1) container[0] else null
    }

    fun setBackgroundResource(@DrawableRes backgroundRes: Int) {
        this.backgroundRes = backgroundRes
        // Takes effect at once if the frame exists; otherwise the stored value is applied on the
        // next attach.
        this.background?.setBackgroundResource(backgroundRes)
    }

    var showShare: Boolean = false
}
