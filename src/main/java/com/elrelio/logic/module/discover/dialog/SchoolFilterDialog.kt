/*
 * Shows a bottom sheet, 68% of screen height, where the user picks a catalog in one list and
 * toggles filter options in a three-column grid. The dialog implements SchoolFilter and passes
 * itself to the shared helpers that build both lists, count selections and reset them.
 * curSelectFilter is the state both adapters read to highlight the active catalog: CatalogAdapter
 * writes it and dismiss resets it. Every dismissal hands isAffirm to clearOnceFilter.
 */
package com.elrelio.logic.module.discover.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getAppScreenHeight
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.SchoolFilter
import com.elrelio.logic.module.discover.constracts.clearOnceFilter
import com.elrelio.logic.module.discover.constracts.fetchFilterCatalogLabels
import com.elrelio.logic.module.discover.constracts.fetchFilterList
import com.elrelio.logic.module.discover.constracts.resetSelectFilter
import com.elrelio.logic.module.discover.constracts.schoolSelectedFilterCount
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import kotlin.LazyThreadSafetyMode

class SchoolFilterDialog(context: Context, private val onRefresh: () -> Unit) :
    BottomDialogLayer(context), SchoolFilter {

    /**
     * Created on first access without locking, so it must only be touched from the UI thread; it
     * is internal because CatalogAdapter rebinds it and scrolls its list.
     */
    internal val filterAdapter by lazy(LazyThreadSafetyMode.NONE) { FilterAdapter(this, fetchFilterList()) }
    private val catalogAdapter by lazy(LazyThreadSafetyMode.NONE) { CatalogAdapter(this, fetchFilterCatalogLabels()) }

    internal var curSelectFilter = "region"

    /**
     * Set only by the confirm button, just before dismiss, so clearOnceFilter can tell a confirmed
     * close from a close, a reset or any other dismissal.
     */
    private var isAffirm = false

    override fun initView() {
        isAffirm = false
        changeConformCountTV()
    }

    override fun onCreate() {
        super.onCreate()
        contentView?.run {

            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }

            findViewById<TextView>(R.id.tv_reset).click {
                resetSelectFilter();
                filterAdapter.notifyDataSetChanged()
                onRefresh()
                dismiss()
            }

            findViewById<TextView>(R.id.tv_conform).click {
                onRefresh()
                isAffirm = true
                dismiss()
            }

            findViewById<RecyclerView>(R.id.rv_filter_catalog).adapter = catalogAdapter

            findViewById<RecyclerView>(R.id.rv_filter).layoutManager = GridLayoutManager(context, 3)

            // Header rows fill all three columns and options take one each, so every catalog's
            // options start on a fresh row.
            filterAdapter.setSpanSizeLookup { gridLayoutManager, position ->
                if (filterAdapter.data[position].headerFlag) {
                    3
                } else {
                    1
                }
            }
            findViewById<RecyclerView>(R.id.rv_filter).adapter = filterAdapter
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Scrolling to the top and restoring "region" make the next showing open at the top with
        // "region" as the active catalog.
        contentView?.findViewById<RecyclerView>(R.id.rv_filter)?.scrollToPosition(0)
        curSelectFilter = "region"
        clearOnceFilter(isAffirm)
    }

    override fun getHeight() = (getAppScreenHeight() * 0.68).toInt()

    override fun canSwipeDismiss() = false

    override fun getLayoutId() = R.layout.dialog_school_filter

    /**
     * Called from initView and after each option toggle in FilterAdapter, so the confirm label's
     * count stays equal to schoolSelectedFilterCount.
     */
    internal fun changeConformCountTV() {
        contentView?.run {
            findViewById<TextView>(R.id.tv_conform).text = context.getString(R.string.com_conform_count).format(schoolSelectedFilterCount())
        }
    }

}
