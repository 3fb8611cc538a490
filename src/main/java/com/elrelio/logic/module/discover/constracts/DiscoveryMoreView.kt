/*
 * View contract for a discovery "more" screen: the presenter supplies a title resource and two
 * ready-built adapters for display.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.module.discover.adapter.DiscoveryMoreAdapter
import com.elrelio.logic.module.discover.adapter.DiscoveryToolsMoreAdapter
import com.elrelio.logic.sys.base.BaseMVPView

interface DiscoveryMoreView:BaseMVPView {
    fun provideTitle(titleRes: Int)
    fun provideToolsAdapter(adapter: DiscoveryToolsMoreAdapter)
    fun provideDiscoveryMoreAdapter(adapter: DiscoveryMoreAdapter)
}
