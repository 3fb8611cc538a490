/*
 * Drives the home AI content area: it starts a looping PAG loading animation, routes taps on the
 * guide-state and focused-state entrance images to Listener.onClickEntrance, and switches which of
 * three views is visible. Both states offer the same three entrances, so each pair of images
 * shares one local helper. render picks the visible view from an integer state, and
 * updateRootHeight reserves bottom space for the keyboard while hiding the slogan.
 */
package com.elrelio.logic.module.ai.session.controller

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elrelio.logic.R
import com.elrelio.logic.module.ai.session.config.EntranceType

import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * 负责首页 AI 内容区渲染与入口点击交接。
 */
class AIContentController(
    private val rootSession: ConstraintLayout,
    private val aiGuideContent: LinearLayout,
    private val focusedContent: LinearLayout,
    private val aiSloganView: TextView,
    private val recyclerView: RecyclerView,
    private val listener: Listener? = null
) {
    /**
     * Receives the entrance type for every tap; with no listener set, the taps do nothing.
     */
    interface Listener {
        fun onClickEntrance(type: EntranceType)
    }

    init {
        aiGuideContent.findViewById<PAGImageView>(R.id.iv_loading).apply {
            // The animation is loaded from the app assets, and the view is then sized to the
            // file's own width and height so it draws at its native size.
            val pagFile = PAGFile.Load(context.assets, "pag/ai_qa_loading.pag")
            composition = pagFile
            layoutParams.width = pagFile.width()
            layoutParams.height = pagFile.height()
            // Assigning the params back is what requests a new layout, so the width and height set
            // above take effect.
            layoutParams = layoutParams
            // 无限循环播放
            repeatCount = -1
            play()
        }

        // These helpers are local to init, so only the click listeners set up here can call them.
        fun openQaInputDialog() {
            listener?.onClickEntrance(EntranceType.ENTRANCE_TYPE_TAKE_PHOTO)
        }

        fun openEssayCorrectInputDialog() {
            listener?.onClickEntrance(EntranceType.ENTRANCE_TYPE_WRITING_CORRECTION)
        }

        fun openSelectSchoolDialog() {
            listener?.onClickEntrance(EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL)
        }

        // 引导态入口事件。
        aiGuideContent.findViewById<ImageView>(R.id.iv_ai_qa).setOnClickListener { openQaInputDialog() }
        aiGuideContent.findViewById<ImageView>(R.id.iv_ai_qa_2).setOnClickListener {
            openEssayCorrectInputDialog()
        }
        aiGuideContent.findViewById<ImageView>(R.id.iv_ai_qa_3).setOnClickListener {
            openSelectSchoolDialog()
        }

        // 聚焦态入口事件。
        focusedContent.findViewById<ImageView>(R.id.iv_ai_qa_1).setOnClickListener { openQaInputDialog() }
        focusedContent.findViewById<ImageView>(R.id.iv_ai_qa_4).setOnClickListener {
            openEssayCorrectInputDialog()
        }
        focusedContent.findViewById<ImageView>(R.id.iv_ai_qa_5).setOnClickListener {
            openSelectSchoolDialog()
        }
    }

    /**
     * 1 shows the guide entrances, 2 the focused entrances and 3 the list; any other value leaves
     * all three visibilities unchanged.
     */
    fun render(state: Int) {
        when (state) {
            1 -> {
                aiGuideContent.visibility = View.VISIBLE
                focusedContent.visibility = View.GONE
                recyclerView.visibility = View.GONE
            }

            2 -> {
                aiGuideContent.visibility = View.GONE
                focusedContent.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }

            3 -> {
                aiGuideContent.visibility = View.GONE
                focusedContent.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }

        }
    }


    /**
     * The height becomes the root's bottom padding and the other sides are kept. For example, 600
     * lifts the content by 600 pixels and hides the slogan, while 0 removes the padding and shows
     * the slogan again.
     */
    fun updateRootHeight(height: Int) {
        rootSession.setPadding(
            rootSession.paddingLeft,
            rootSession.paddingTop,
            rootSession.paddingRight,
            height
        )
        val keyboardVisible = height != 0
        aiSloganView.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
    }
}
