/*
 * Adds a floating ask button beside a search result list, plus a bubble popup anchored to its left
 * that leads to the service QR-code page. A subclass passes in the list and button through
 * setListViewOrFloatView. When a scroll stops at the bottom of the list, the presenter allows it
 * and no bubble is showing, provideAskPopup(true) runs. The popup is rebuilt after 300 ms and
 * shown at once if the last item is still visible; otherwise the presenter's timer shows it later
 * through countDownFinish. Hiding drops the popup and destroys the presenter's timer.
 */
package com.elrelio.logic.module.common.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.gone
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setHorizontalPadding
import com.elneren.common.ext.setVerticalPadding
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question.ui.ServiceQrCodeActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.popup.PopupLayer

abstract class SearchBaseActivity<P : SearchBasePresenter<*>> : BaseMvpActivity<P>(), SearchBaseView {

    /**
     * Holds the current bubble, or null when none is built; it is replaced on every show request
     * and cleared on hide.
     */
    private var mFloatAskPopoup: PopupLayer? = null
    private var listView: RecyclerView? = null
    private var floatView: ImageView? = null

    /**
     * Open, so a subclass can send the button somewhere else; the bubble's own tap handler does
     * not go through this method.
     */
    open fun jumpAskPage() {
        internalStartActivity(this, ServiceQrCodeActivity::class.java)
    }

    /**
     * Must run before any popup request: until it does, createPopup returns null because floatView
     * is unset, so nothing is shown.
     */
    protected fun setListViewOrFloatView(list: RecyclerView, flaot: ImageView) {
        this.listView = list
        this.floatView = flaot
        // A tap on the button first dismisses any bubble, then navigates.
        floatView?.click {
            mFloatAskPopoup?.dismiss()
            jumpAskPage()
        }
        listView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only a scroll that comes to rest counts, and all three checks must pass: the
                // presenter allows it, no bubble is showing, and the last adapter item is on
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAccordShowPopup() && hideFloatAsk() && isVisBottom()) {
                    provideAskPopup(true)
                }
            }
        })
    }

    private fun isAccordShowPopup(): Boolean {
        return getPresenter()?.isAccordShowPopoup() ?: false
    }

    private fun hideFloatAsk(): Boolean {
        // True when no popup exists or the existing one is not shown.
        return !(mFloatAskPopoup?.isShown ?: false)
    }

    /**
     * Called from the presenter's timer once it passes its limit; the guard keeps an already shown
     * bubble from being shown again.
     */
    override fun countDownFinish() {
        if (mFloatAskPopoup?.isShown != true) {
            mFloatAskPopoup?.show()
        }
    }

    override fun provideAskPopup(show: Boolean) {
        if (show) {
            showAskFloatPopup()
        }else{
            hideAskFloatPopup()
        }
    }

    /**
     * Changes only the button's visibility; it leaves the bubble and the timer alone.
     */
    fun showAskFloatButton(show: Boolean) {
        floatView?.let {
            if (show) it.visible() else it.gone()
        }
    }

    private fun hideAskFloatPopup() {
        mFloatAskPopoup?.dismiss()
        mFloatAskPopoup = null
        // Destroying the timer also sets the presenter's count back to zero, so the next
        // startTimer counts from the beginning.
        getPresenter()?.destroyTimer()
    }

    private fun showAskFloatPopup() {
        // The body runs 300 ms later on the list's queue, so the bottom check sees the list as it
        // is at that moment.
        listView?.postDelayed({
            // An earlier bubble is dismissed and the presenter's count is reset before the new
            // bubble replaces it.
            if (mFloatAskPopoup != null) {
                mFloatAskPopoup?.dismiss()
                getPresenter()?.restTimer()
            }
            mFloatAskPopoup = createPopup()

            // If the last item is still visible, the bubble shows at once; otherwise it shows when
            // the presenter's timer passes its limit.
            if (isVisBottom()) {
                countDownFinish()
            }else {
                getPresenter()?.startTimer()
            }
        }, 300)
    }

    /**
     * True only when children are laid out and the last visible position is the final item. For
     * example, 20 items with position 19 visible gives true, and an empty list gives false.
     */
    private fun isVisBottom(): Boolean{
        val manager = listView?.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        val childCount = manager.childCount
        val itemCount = manager.itemCount
        return childCount > 0 && lastVisibleItemPosition == itemCount - 1
    }

    /**
     * Returns null when no float view has been set.
     */
    private fun createPopup(): PopupLayer? {
        return floatView?.let {
            AnyLayer.popup(it).apply {
                // Touches outside the bubble pass through to the screen beneath it.
                this.outsideInterceptTouchEvent(false)
                backgroundAlign(false)
                // Puts the bubble to the left of the button, centred vertically, and moves it 6 dp
                // further left.
                horizontal(PopupLayer.Align.Horizontal.TO_LEFT)
                vertical(PopupLayer.Align.Vertical.CENTER)
                offsetYdp(0f)
                offsetXdp(-6f)
                this.contentView(
                    TextView(this@SearchBaseActivity).apply {
                        // This id is what onClickToDismiss binds to below.
                        id = R.id.non_ask_popup
                        text = getString(R.string.com_search_no_ask)
                        background = drawable(this@SearchBaseActivity, R.drawable.shape_popup_black_70_bg)
                        setTextColor(color(this@SearchBaseActivity, R.color.colorWhite))
                        textSize = 14f
                        this.setHorizontalPadding(12.getDp())
                        this.setVerticalPadding(8.getDp())
                    })
                    .contentAnimator(PopupAnimatorCreator())
                    .onClickToDismiss({ _, _ ->
                        internalStartActivity(this@SearchBaseActivity, ServiceQrCodeActivity::class.java)
                    }, R.id.non_ask_popup)
            }
        }
    }

}
