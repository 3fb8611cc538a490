/*
 * Fills a SuperTitleBar's title and left and right icons from a SessionPageConfig and shows or
 * hides the plus-flag view. Icon taps go to an optional Listener, wired once at construction, so
 * render and update can be called repeatedly.
 */
package com.elrelio.logic.module.ai.session.controller

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.common.ui.titlebar.SuperTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.session.config.SessionPageConfig

/**
 * Manages the title bar text, the left and right icons and the plus flag.
 */
class SessionTitleController(
    private val titleView: SuperTitleBar,
    private val listener: Listener? = null,
) {

    interface Listener {
        fun onFinish()
        fun onClickEntrance()
    }

    /**
     * Looked up once at construction, so the title bar must already contain these ids.
     */
    private val ivPlusFlagView: TextView = titleView.findViewById(R.id.iv_plus_flag)
    private val iconLeftView: ImageView = titleView.findViewById(R.id.iv_left_icon)
    private val iconRightView: ImageView = titleView.findViewById(R.id.iv_right_icon)

    init {
        // With a null listener, taps do nothing.
        iconLeftView.setOnClickListener { listener?.onFinish() }
        iconRightView.setOnClickListener { listener?.onClickEntrance() }
    }

    fun render(pageConfig: SessionPageConfig) {
        // If this lookup yields null, the title is skipped but both icons are still set.
        val titleTextView = titleView.getView(R.id.title) as TextView?
        titleTextView?.text = pageConfig.title
        iconLeftView.setImageResource(pageConfig.leftImageRes)
        iconRightView.setImageResource(pageConfig.rightImageRes)
    }

    fun update(showFreeFlag: Boolean) {
        // GONE rather than INVISIBLE, so the hidden flag takes no layout space.
        ivPlusFlagView.visibility = if (showFreeFlag) View.VISIBLE else View.GONE
    }
}
