/*
 * Routes a tapped school search result either to its own page path or, when it has none, to the
 * school detail page.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.course.adapter.SchoolSearchAdapter
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.addRouterParam

class SchoolSearchItemClick(private val boundAdapter: SchoolSearchAdapter) : (SchoolSearchAdapter, View, Int) -> Unit {
    override fun invoke(adapter: SchoolSearchAdapter, view: View, pos: Int) {
        val item = boundAdapter.getItem(pos)
        item?.let {
            // isNullOrEmpty treats both null and an empty pagePath as missing, so both cases take
            // the detail-page branch.
            if (it.pagePath.isNullOrEmpty()) {
                // The school detail URL gets from_source set to the school library page label and
                // id set to the school's id.
                MbaRouter.routerWithUrl(MbaBuildConfig.schoolDetailUrl().addRouterParam("from_source" to "院校库页", "id" to it.id))
            } else {
                MbaRouter.routerWithUrl(it.pagePath)
            }
        }
    }
}
