/*
 * Wraps a page's content (the children declared in XML) and switches between five states:
 * content, loading, empty, error and none (everything hidden). The loading, empty and error views
 * are inflated on first use. The empty and error views take an optional icon, title or message,
 * and the error view has a retry button that runs the listener set by setOnErrorClickListener.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elrelio.logic.R

class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The values state can hold; switchTo shows exactly one group of views per value, and
     * STATE_NONE shows none.
     */
    companion object {
        const val STATE_CONTENT = 0
        const val STATE_LOADING = 1
        const val STATE_EMPTY = 2
        const val STATE_ERROR = 3
        const val STATE_NONE = 4
    }

    /**
     * The last state passed to switchTo.
     */
    var state = STATE_CONTENT
        private set

    /**
     * Only the children present at inflation. State views are added later with addView and are not
     * in this list.
     */
    private val contentViews = ArrayList<View>()
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    /**
     * Read on each showEmpty call, so setEmptyInCenter must be called before showing the state.
     */
    private var emptyInCenter = false
    private var errorInCenter = false
    private var onErrorClick: ((View) -> Unit)? = null

    /**
     * Runs before any state view exists, so it captures exactly the XML children.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) contentViews.add(getChildAt(i))
    }

    fun showContent() = switchTo(STATE_CONTENT)

    fun showLoading() = switchTo(STATE_LOADING)

    fun showNone() = switchTo(STATE_NONE)

    /**
     * 空状态；icon 为 0 时用默认图，title、message 为空时不显示
     */
    fun showEmpty(@DrawableRes icon: Int = 0, title: String? = null, message: String? = null) {
        // Inflated once and then reused, with icon and texts bound again on every call.
        val view = emptyView ?: inflateState(R.layout.layout_state_empty).also { emptyView = it }
        // An icon of 0 falls back to the default empty image.
        bindState(view, if (icon != 0) icon else R.drawable.empty_normal, title, message, emptyInCenter)
        switchTo(STATE_EMPTY)
    }

    /**
     * 错误状态；retryText 为空时按钮显示默认文字
     */
    fun showError(@DrawableRes icon: Int = 0, message: String? = null, retryText: String? = null) {
        val view = errorView ?: inflateState(R.layout.layout_state_error).also { errorView = it }
        // The error view never shows a title. A null message falls back to the network-error
        // string.
        bindState(
            view,
            if (icon != 0) icon else R.drawable.empty_not_newwork,
            null,
            message ?: context.getString(R.string.com_network_error),
            errorInCenter
        )
        view.findViewById<TextView>(R.id.tv_state_retry).apply {
            text = retryText ?: context.getString(R.string.com_retry)
            // The listener is read at click time, so setOnErrorClickListener may be called after
            // showError.
            setOnClickListener { onErrorClick?.invoke(it) }
        }
        switchTo(STATE_ERROR)
    }

    fun setOnErrorClickListener(listener: (View) -> Unit) {
        onErrorClick = listener
    }

    fun setEmptyInCenter(inCenter: Boolean) {
        emptyInCenter = inCenter
    }

    fun setErrorInCenter(inCenter: Boolean) {
        errorInCenter = inCenter
    }

    /**
     * Passes this as parent so the layout params come from a FrameLayout, and adds the view last,
     * so it is drawn above the content views.
     */
    private fun inflateState(layout: Int): View =
        LayoutInflater.from(context).inflate(layout, this, false).also { addView(it) }

    private fun bindState(view: View, icon: Int, title: String?, message: String?, inCenter: Boolean) {
        // The container is centred when inCenter is set, otherwise it is placed at the top and
        // centred horizontally.
        view.findViewById<LinearLayout>(R.id.ll_state_container).gravity =
            if (inCenter) Gravity.CENTER else Gravity.CENTER_HORIZONTAL or Gravity.TOP
        view.findViewById<ImageView>(R.id.iv_state_icon).setImageResource(icon)
        view.findViewById<TextView>(R.id.tv_state_title).apply {
            text = title
            // A null or empty title hides its TextView, so it takes no space.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_state_message).apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The loading view is created here on first use. The empty and error views exist only after
     * showEmpty or showError, and the null ones are skipped below.
     */
    private fun switchTo(newState: Int) {
        state = newState
        if (newState == STATE_LOADING && loadingView == null) {
            loadingView = inflateState(R.layout.layout_state_loading)
        }
        contentViews.forEach { it.visibility = if (newState == STATE_CONTENT) View.VISIBLE else View.GONE }
        loadingView?.visibility = if (newState == STATE_LOADING) View.VISIBLE else View.GONE
        emptyView?.visibility = if (newState == STATE_EMPTY) View.VISIBLE else View.GONE
        errorView?.visibility = if (newState == STATE_ERROR) View.VISIBLE else View.GONE
    }
}
