/*
 * Shows a one-list screen whose content is chosen by an integer type given at launch. parseParam
 * reads the type from the router uri or the intent extras and stores it on the presenter. loadData
 * then asks the presenter to fetch the list. The presenter calls back with a title and one of two
 * adapters, and both adapters go into the same RecyclerView. The type must be set before fetchList
 * runs for the fetch to use it.
 */
package com.elrelio.logic.module.discover.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.internalStartActivity
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.adapter.DiscoveryMoreAdapter
import com.elrelio.logic.module.discover.adapter.DiscoveryToolsMoreAdapter
import com.elrelio.logic.module.discover.constracts.DiscoveryMorePresenter
import com.elrelio.logic.module.discover.constracts.DiscoveryMoreView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.eventreport.getViewName
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_discovery_more.*

class DiscoveryMoreActivity: BaseMvpActivity<DiscoveryMorePresenter>(), DiscoveryMoreView {

    override fun providePresenter(): DiscoveryMorePresenter {
       return DiscoveryMorePresenter(this)
    }

    override fun parseParam() {
        super.parseParam()
        // The type comes from the router uri when present, otherwise from the intent extras
        val uri = intent.getToMbaUri()
        // A missing extra, a missing query parameter, or a value toSafeInt cannot read all fall
        // back to 7. For example, a uri with discovery_type=3 gives 3, and a uri without that
        // parameter gives null, which becomes 7.
        val type = if (uri == null) {
            intent?.getIntExtra(PARAM_TYPE, 7)
        } else {
            uri.getQueryParameter(PARAM_TYPE)?.toSafeInt()
        }
        // If the presenter is null, the parsed type is dropped.
        presenter?.type = type ?: 7
    }

    override fun initView() {
        rv_discovery_more.layoutManager = LinearLayoutManager(this)
    }

    override fun loadData() {
        presenter?.fetchList()
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideTitle(@StringRes titleRes: Int) {
        titleBar.titleTextView.setText(titleRes)
    }

    // This adapter and the one below replace each other on rv_discovery_more, so the list shows
    // whichever the presenter supplied last.
    override fun provideToolsAdapter(adapter: DiscoveryToolsMoreAdapter) {
        rv_discovery_more.adapter = adapter
    }

    override fun provideDiscoveryMoreAdapter(adapter: DiscoveryMoreAdapter) {
        rv_discovery_more.adapter = adapter
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_discovery_more
    }

    companion object {
        private const val PARAM_DATA = "discovery_data"
        const val PARAM_TYPE = "discovery_type"
        /**
         * When launched from a Context, only the type is passed and no from_source pair is added.
         */
        fun start(context: Context, type: Int) {
            internalStartActivity(context, DiscoveryMoreActivity::class.java, arrayOf<Pair<String, Any?>>(PARAM_TYPE to type))
        }

        fun start(fragment: Fragment, type: Int) {
            val params = arrayOf<Pair<String, Any?>>(PARAM_TYPE to type)
            if (params.any { it.first == "from_source" }) {
                internalStartActivity(fragment.requireActivity(), DiscoveryMoreActivity::class.java, params)
                return
            }
            // Tag the launch with the calling fragment's view name for event tracking
            val list = params.toMutableList()
            // For type 2, the launch extras become [discovery_type to 2, from_source to the
            // fragment's view name].
            list.add("from_source" to fragment.getViewName())
            internalStartActivity(fragment.requireActivity(), DiscoveryMoreActivity::class.java, list.toTypedArray())
        }
    }
}
