/*
 * Shows one category of school filter options in a popup placed below a target view, where the
 * user checks options and then confirms, resets or leaves. show(type) records the category,
 * onCreate wires the list and buttons once, and onAppear rebuilds the layout and reloads that
 * category's entries from the shared filter list on every appearance. Item clicks and the reset
 * button change the shared selection right away. onDismiss then commits, confirms the reset or
 * rolls back that change, and reports through onRefresh whether confirm was pressed.
 */
package com.elrelio.logic.module.discover.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.SchoolFilter
import com.elrelio.logic.module.discover.constracts.SchoolFilterEntity
import com.elrelio.logic.module.discover.constracts.changeCheck
import com.elrelio.logic.module.discover.constracts.clearOnceFilter
import com.elrelio.logic.module.discover.constracts.confirmReset
import com.elrelio.logic.module.discover.constracts.fetchFilterList
import com.elrelio.logic.module.discover.constracts.fetchItemTypeInt
import com.elrelio.logic.module.discover.constracts.tryResetRollbackSelectFilter
import com.elrelio.logic.module.discover.constracts.tryResetSelectFilter
import com.elrelio.logic.sys.widget.GridSpaceItemDecoration
import kotlinx.android.synthetic.main.item_school_filter_other.view.*
import kotlinx.android.synthetic.main.school_filter_popup.view.*
import per.goweii.anylayer.popup.PopupLayer

class SchoolQuickFilterPopup(
    activity: AppCompatActivity,
    private val onRefresh: (Boolean) -> Unit
) : PopupLayer(activity), SchoolFilter, DialogDispatchTouch {

    /**
     * Set only by the confirm button and cleared in onAppear; onDismiss uses it to choose between
     * keeping and rolling back the selection.
     */
    private var isAffirm: Boolean = false
    /**
     * Set by the reset button; it only matters when it is combined with isAffirm in onDismiss.
     */
    private var isReset: Boolean = false
    private val touchDelegate = SchoolFilterPopupTouch(activity)
    /**
     * Only "region" and "school_region" get the four-column grid and the tips text; every other
     * value gets a single column.
     */
    private var curFilterType: String = "region"

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        object : BaseMultiItemQuickAdapter<SchoolFilterEntity, BaseViewHolder>(null) {
            init {
                // Each key from fetchItemTypeInt becomes a view type; the two region keys share
                // the region layout and all other keys use the other layout.
                for ((k, v) in fetchItemTypeInt()) {
                    if ((k == "region" || k == "school_region")) addItemType(
                        v.toInt(),
                        R.layout.item_school_quick_region_filter
                    ) else addItemType(
                        v.toInt(),
                        R.layout.item_school_filter_other
                    )
                }

                // changeCheck updates the shared selection right away, and only this row is
                // redrawn; onDismiss later decides whether the change stays.
                setOnItemClickListener { adapter, view, position ->
                    val item = data[position]
                    item.changeCheck()
                    notifyItemChanged(position)
                }
            }

            override fun convert(helper: BaseViewHolder, item: SchoolFilterEntity?) {
                item ?: return

                when (helper.itemViewType) {
                    fetchItemTypeInt()["region"], fetchItemTypeInt()["school_region"] -> {
                        helper.setText(R.id.tv_filter, item.showName)
                        helper.setChecked(R.id.tv_filter, item.isCheck)
                        // Both branches set the size because holders are recycled, so an entry
                        // with code "990000" (11sp) must not leave its size on others (14sp).
                        if (item.code == "990000") {
                            helper.getView<CheckedTextView>(R.id.tv_filter).textSize = 11f
                        } else {
                            helper.getView<CheckedTextView>(R.id.tv_filter).textSize = 14f
                        }
                    }
                    else -> {
                        helper.setText(R.id.tv_filter, item.showName)
                        helper.setChecked(R.id.tv_filter, item.isCheck)
                        // The icon is cleared when the item is unchecked, so a recycled holder
                        // does not keep the check mark.
                        val drawable = if (item.isCheck) mContext.drawable(R.drawable.icon_filter_right) else null
                        helper.itemView.tv_filter.setCompoundDrawablesWithIntrinsicBounds(
                            drawable,
                            null,
                            null,
                            null
                        )
                    }
                }

            }
        }
    }

    /**
     * The same instance is kept so that removeItemDecoration in onAppear matches what was added.
     */
    private val itemDecoration by lazy(LazyThreadSafetyMode.NONE) {
        GridSpaceItemDecoration(spacing = 16.dp, includeEdge = true)
    }

    init {
        contentView(R.layout.school_filter_popup)
        vertical(PopupLayer.Align.Vertical.BELOW)
        backgroundDimAmount(0.5f)
    }

    override fun onAttach() {
        super.onAttach()
        setChildViewTouched()
    }

    /**
     * The type is stored before super.show so that onAppear sees it.
     */
    fun show(type: String) {
        curFilterType = type
        super.show()
    }

    override fun onAppear() {
        super.onAppear()
        contentView?.quick_recycler.run {
            var spanCount = 1
            // For example, "region" gives 4 columns, a 190dp height and spacing, while "degree"
            // gives 1 column, wrap-content height and no spacing; removing before adding stops the
            // decoration from stacking on repeated shows.
            if ((curFilterType == "region") || (curFilterType == "school_region")) {
                spanCount = 4
                this?.layoutParams?.height = 190.dp
                this?.quick_recycler?.removeItemDecoration(itemDecoration)
                this?.quick_recycler?.addItemDecoration(itemDecoration)
            } else {
                this?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this?.quick_recycler?.removeItemDecoration(itemDecoration)
            }
            (this?.layoutManager as? GridLayoutManager)?.spanCount = spanCount
        }

        contentView?.tv_school_region_filter_tips.run {
            this?.visibility = if ((curFilterType == "region") || (curFilterType == "school_region")) View.VISIBLE else View.GONE
        }

        // Any type other than "region", including "school_region", gets the second tip; for
        // non-region types the view is hidden anyway.
        contentView?.tv_school_region_filter_tips?.text = if (curFilterType == "region") {
            contentView?.context?.getString(R.string.school_region_filter_tips)
        } else {
            contentView?.context?.getString(R.string.school_school_region_filter_tips)
        }


        // Header entries and other categories are left out.
        adapter.setNewData(fetchFilterList().filter {
            !it.headerFlag && it.type == curFilterType
        })

        // Resetting the flags here stops a button pressed in an earlier showing from affecting
        // this dismissal.
        isAffirm = false
        isReset = false
    }

    override fun onCreate() {
        super.onCreate()
        contentView?.run {
            // The span count is only a starting value; onAppear sets it again every time.
            quick_recycler.layoutManager = GridLayoutManager(context, 4)
            quick_recycler.adapter = adapter
            // The reset acts at once on the current category and is still undone if the popup is
            // dismissed without confirm.
            tv_reset.click {
                isReset = true
                tryResetSelectFilter(curFilterType)
                adapter.notifyDataSetChanged()
            }
            this.tv_confirm.click {
                isAffirm = true
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Confirm after reset calls confirmReset, confirm alone keeps the changes, and any
        // dismissal without confirm (such as back or an outside tap) rolls back the current
        // category.
        if (isAffirm && isReset) {
            confirmReset()
        } else if (!isAffirm) {
            tryResetRollbackSelectFilter(curFilterType)
        }
        clearOnceFilter(isAffirm)
        onRefresh(isAffirm)
    }

    /**
     * Returns this so the call can be chained before show.
     */
    fun setTargetView(target: View): SchoolQuickFilterPopup {
        viewHolder.setTarget(target)
        return this
    }

    private fun setChildViewTouched() {
        /** 处理子View触摸 */
        this@SchoolQuickFilterPopup.viewHolder.child.run {
            isHandleTouchEvent = true
            // Returning false means the event is only watched here and still goes on to normal
            // handling.
            setOnTouchListener { v, event ->
                processTouch(event)
                false
            }
        }
    }

    override fun processTouch(event: MotionEvent) {
        touchDelegate.processTouch(event)
    }

}
