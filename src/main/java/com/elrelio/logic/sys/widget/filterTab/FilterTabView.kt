/*
 * Shows filter tabs in a two-column grid. Tapping a tab that has child options opens a popup
 * listing them below this view. provideData must run first, because it creates the TabAdapter that
 * the popup's show and dismiss callbacks use. Those callbacks check only the open tab and clear
 * every check afterwards. Picking an option checks it alone, puts its title on the tab, closes the
 * popup and reports the tab and the option's index to onItemSelectListener.
 */
package com.elrelio.logic.sys.widget.filterTab

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrelio.logic.R

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer

class FilterTabView : FrameLayout {

    /**
     * Null until provideData runs, so the popup callbacks and notifyDataSetChanged do nothing
     * before then.
     */
    private var tabAdapter: TabAdapter? = null

    var onItemSelectListener: OnItemSelectListener? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_tab, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_tab, this)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_tab, this)
    }

    /**
     * Each call replaces the layout manager, adapter and click handler. Taps on tabs whose
     * childOptions is null or empty are ignored.
     */
    fun provideData(tabData: MutableList<Tab>) {
        findViewById<RecyclerView>(R.id.rv_tab).layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        tabAdapter = TabAdapter(tabData)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter
        tabAdapter?.setOnItemClickListener { _, view, position ->
            val selectTab = tabAdapter?.data?.get(position) ?: return@setOnItemClickListener
            if (selectTab.childOptions.isNullOrEmpty()) return@setOnItemClickListener
            setupOptionPop(selectTab)
        }
        tabAdapter?.notifyDataSetChanged()
    }

    /**
     * Rebinds tab rows after callers change Tab fields.
     */
    fun notifyDataSetChanged() {
        tabAdapter?.notifyDataSetChanged()
    }

    private fun setupOptionPop(selectTab: Tab) {
        var layer = AnyLayer.popup(this)
            .inside(false)
            .horizontal(PopupLayer.Align.Horizontal.ALIGN_PARENT_LEFT)
            .backgroundDimAmount(0.5f)
            .swipeDismiss(2)
            .contentView(R.layout.layout_filter_tab_option_pop)
            .onShowListener(object : Layer.OnShowListener {
                // While the popup is open, only the tapped tab is checked.
                override fun onShowing(layer: Layer) {
                    tabAdapter?.data?.forEach {
                        it.isCheck = false
                    }
                    selectTab.isCheck = true
                    tabAdapter?.notifyDataSetChanged()

                }

                override fun onShown(layer: Layer) {

                }
            })
            .onDismissListener(object : Layer.OnDismissListener {
                // Clears every check, including the tapped tab, once the popup starts closing.
                override fun onDismissing(layer: Layer) {
                    tabAdapter?.data?.forEach {
                        it.isCheck = false
                    }
                    tabAdapter?.notifyDataSetChanged()
                }

                override fun onDismissed(layer: Layer) {
                }
            })

        layer.bindData {
            val rvOption = layer.requireView<RecyclerView>(R.id.rv_option)
            // Caps the option list at 350dp after the first layout. The listener removes itself,
            // so the check runs once per popup.
            rvOption.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (rvOption.viewTreeObserver.isAlive) {
                            rvOption.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        val maxHeight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            350f,
                            rvOption.context.resources.displayMetrics
                        ).toInt()
                        // Example: at density 3.0 the cap is 1050 px, so a list laid out at 1200
                        // px is cut to 1050.
                        if (rvOption.height > maxHeight) {
                            rvOption.layoutParams.height = maxHeight
                            rvOption.requestLayout()
                        }
                        return true
                    }
                })
            rvOption.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Not null here, because the tab click handler never opens a popup for null or empty
            // childOptions.
            val optionAdapter = OptionAdapter(selectTab.childOptions!!)
            rvOption.adapter = optionAdapter
            optionAdapter.setOnItemClickListener { adapter, view, position ->
                optionAdapter.data.forEachIndexed { index, option ->
                    option.isCheck = index == position
                }
                // Only the displayed title changes, while tabTitle stays as given.
                selectTab.tabTitleForShow = optionAdapter.data[position].optionTitle
                optionAdapter.notifyDataSetChanged()
                layer.dismiss()
                // The index is the option's position within the tab's option list, not the tab's
                // position.
                onItemSelectListener?.onItemSelectListener(selectTab, position)
            }

        }
        layer.show()
    }


    /**
     * Receives the tab whose option was picked and that option's index in its childOptions.
     */
    interface OnItemSelectListener {
        fun onItemSelectListener(tab: Tab, childPosition: Int)
    }
}
