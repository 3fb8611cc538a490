/*
 * Shows the interactive message list beside the video player, with an empty-state view, a "go to
 * bottom" label and a toggle between the message content and a closed layout. Messages change
 * through appendMessage, provideNewMsg and removeMessage, which all edit the VodImAdapter data.
 * Scrolling and appends together decide whether the label shows or the list jumps to the end.
 * Orientation is tracked in landscape, whose setter scrolls to the bottom on every change, and the
 * view is only made visible in landscape.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.player.adapter.VodImAdapter

class PlayerImView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BasePlayerChildView(context, attrs) {

    private var isHaveIm = false
    /**
     * Every assignment scrolls the list to its last message through the switch methods, including
     * the one during init and each one on a configuration change.
     */
    private var landscape: Boolean = false
        set(value) {
            field = value
            if (field == true) {
                switchToLandscape()
            } else {
                switchToPortrait()
            }
        }
    /**
     * Read through isImShow; it starts true, matching the content layout being shown until
     * switchImState hides it.
     */
    private var isShowIm = true
    private val contentLayout: RelativeLayout
    private val closeLayout: RelativeLayout
    private val msgRecyclerView: RecyclerView
    private val goBottomTextView: TextView
    private val msgLayoutManager: LinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    /**
     * The empty view is enabled from the start, so an empty list shows the interact tip rather
     * than a blank area.
     */
    private val msgAdapter = VodImAdapter().apply {
        isUseEmpty(true)
        setEmptyView(buildImEmptyView(msg = R.string.course_interact_tip))
    }

    init {
        inflate(context, R.layout.layout_vod_im, this)
        setBackgroundResource(R.color.liveImBgLandscape)

        contentLayout = findViewById(R.id.rl_im_content)
        closeLayout = findViewById(R.id.rl_im_close)
        msgRecyclerView = findViewById(R.id.rv_msg)
        goBottomTextView = findViewById(R.id.tv_go_bottom)
        // 消息列表
        msgRecyclerView.layoutManager = msgLayoutManager
        msgRecyclerView.adapter = msgAdapter
        // The label is checked again on every scroll, so it disappears once the user reaches the
        // end by hand.
        msgRecyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    calcGoBottom()
                }
            }
        )
        goBottomTextView.setOnClickListener {
            scrollToBottom()
        }

        // The starting orientation is read from resources because onConfigurationChanged only
        // fires on later changes.
        val configuration = context.resources.configuration
        landscape = configuration.isLandscape()
        if (landscape) {
            visibleThis()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        landscape = newConfig.isLandscape()
        if (landscape) {
            visibleThis()
        }
        // Portrait hides the whole view, and landscape shows it again through visibleThis.
        if (!landscape) {
            visibility = View.GONE
        }
    }

    /**
     * Puts back the tip empty view, undoing an earlier showEmpty.
     */
    fun showLoading() {
        msgAdapter.setEmptyView(buildImEmptyView(msg = R.string.course_interact_tip))
    }

    fun showContent() {
        isHaveIm = true
    }

    fun showEmpty() {
        isHaveIm = false
        msgAdapter.setEmptyView(buildImEmptyView(msg = R.string.course_interact_empty))
    }

    fun clearMessage() {
        msgAdapter.setNewData(null)
        goBottomTextView.gone()
    }

    /**
     * If the label is already visible, the user is reading older messages, so new items are added
     * without moving the list. Otherwise the label appears when there is still content below the
     * viewport, and when there is none the list follows the newest message.
     */
    fun appendMessage(list: List<InteractSrtEntity>) {
        msgAdapter.addData(list)
        if (goBottomTextView.visibility != View.VISIBLE) {
            if (canScrollBottom()) {
                //可以下滑
                goBottomTextView.visible()
            } else {
                scrollToBottom()
            }
        }
    }

    fun provideNewMsg(list: List<InteractSrtEntity>) {
        msgAdapter.replaceData(list)
    }

    /**
     * Drops messages from the end of the list. With 5 items and count 2, the last two are removed
     * and the adapter is told that 2 items were removed from index 3. When count is at least the
     * item count, everything is cleared and all old positions are reported as removed.
     */
    fun removeMessage(count: Int) {
        val itemCount = msgAdapter.data.size
        if (itemCount > count) {
            for (index in 0 until count) {
                msgAdapter.data.removeAt(msgAdapter.data.size - 1)
            }
            msgAdapter.notifyItemRangeRemoved(msgAdapter.data.size, count)
        } else {
            val oldSize = msgAdapter.data.size
            val newSize = 0
            msgAdapter.data.clear()
            msgAdapter.notifyItemRangeRemoved(newSize, oldSize - newSize)
        }
    }

    fun switchImState(isShowIm: Boolean) {
        this.isShowIm = isShowIm
        if (isShowIm) {
            contentLayout.visible()
            closeLayout.gone()
        } else {
            contentLayout.gone()
            closeLayout.visible()
        }
    }

    fun isImShow() = isShowIm

    private fun calcGoBottom() {
        if (goBottomTextView.visibility == View.VISIBLE) {
            if (!canScrollBottom()) {
                goBottomTextView.gone()
            }
        }
    }

    /**
     * Direction 1 asks whether the list can still scroll further down.
     */
    private fun canScrollBottom(): Boolean {
        return msgRecyclerView.canScrollVertically(1)
    }

    private fun scrollToBottom() {
        // lastIndex is -1 when the list is empty and 0 for a single message, so the list only
        // scrolls with two or more items.
        val lastFirstVisibleItem = msgAdapter.data.lastIndex
        if (lastFirstVisibleItem > 0) {
            msgRecyclerView.scrollToPosition(lastFirstVisibleItem)
        }
    }

    private fun switchToPortrait() {
        scrollToBottom()
    }

    private fun switchToLandscape() {
        scrollToBottom()
    }

    /**
     * Both resources default to 0, and callers here pass only a message, so the icon is always 0.
     */
    private fun buildImEmptyView(
        @DrawableRes icon: Int = 0,
        @StringRes msg: Int = 0
    ) = VodImEmptyView.EmptyViewBuilder(context)
        .setIcon(icon)
        .setMsg(msg)
        .setMsgColorRes(R.color.fff45)
        .setMsgSize(R.dimen.textSizeSmall)
        .build()
}
