/*
 * Shows a RecyclerView in a bottom dialog, with an optional title bar, and is set up through
 * chained setters. Each setter only stores a value and returns the same instance. initView later
 * copies the stored values onto the inflated views, so setup must happen before initView runs. A
 * value left null keeps whatever the layout file defines, and the close icon dismisses the dialog.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elrelio.logic.R

class BottomListDialogLayer(
    context: Context
) : BottomDialogLayer(context) {

    /**
     * The base layer uses this as the navigation bar colour; it comes from the white background
     * colour resource.
     */
    override var naviColorDefault: Int = getColor(R.color.mba_white_bg_color)

    /**
     * These views are looked up lazily, so each one is found on its first use inside initView,
     * after the layout has been inflated.
     */
    private val tvTitle by lazy { requireView<TextView>(com.elrelio.common.ui.R.id.tv_dialog_title) }
    private val ivClose by lazy { requireView<ImageView>(com.misalix.router.R.id.iv_close) }
    private val rvList by lazy { requireView<RecyclerView>(R.id.rv_dialog_list) }
    private val layoutTitle by lazy { requireView<RelativeLayout>(com.elrelio.common.ui.R.id.layout_title) }

    private var title: String? = null
    /**
     * Callers can read this, but it can only be set through setLayoutManager.
     */
    var layoutManager: RecyclerView.LayoutManager? = null
        private set
    private var adapter: RecyclerView.Adapter<*>? = null
    private var height: Int? = null
    private var backgroundResource: Int? = null
    private var titleBackgroundResource: Int? = null
    private var displayTitle: Boolean = true

    override fun getLayoutId() = R.layout.common_ui_layout_bottom_list_dialog

    override fun initView() {
        title?.let { tvTitle.text = it }
        // The height from setHeight is written straight into the list's layout params.
        height?.let { rvList.layoutParams.height = it }
        titleBackgroundResource?.let { layoutTitle.setBackgroundResource(it) }
        backgroundResource?.let { rvList.setBackgroundResource(it) }
        layoutManager?.let { rvList.layoutManager = it }
        adapter?.let { rvList.adapter = it }

        ivClose.setOnClickListener { dismiss() }

        // The title bar shows by default because displayTitle starts true; visibleTitle(false)
        // hides it.
        layoutTitle.visible(displayTitle)
    }

    /**
     * Swipe-to-dismiss is off, so within this class the close icon is the way to close the dialog.
     */
    override fun canSwipeDismiss(): Boolean = false

    fun setTitle(title: String) = apply { this.title = title }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) =
        apply { this.layoutManager = layoutManager }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) =
        apply { this.adapter = adapter }

    fun setHeight(height: Int) = apply { this.height = height }

    fun setBackground(@DrawableRes resource: Int) = apply { backgroundResource = resource }

    fun setTitleBackground(@DrawableRes resource: Int) =
        apply { titleBackgroundResource = resource }

    fun visibleTitle(display: Boolean) = apply { displayTitle = display }

    fun build() = this
}
