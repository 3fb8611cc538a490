/*
 * Fetches study tools, builds one tab per tool from its label and type, and maps between tab
 * positions and tool types; both lookups return 0 until loadData succeeds.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.StudyToolTab
import com.elrelio.service_lib.client.ApiClient

class HomeStudyToolPresenter internal constructor(view: HomeStudyToolView) : BaseRCPresenter<HomeStudyToolView>(view) {

    /**
     * Null until the first successful load, then holds the tabs in response order.
     */
    internal var tabs: List<StudyToolTab>? = null

    fun loadData() {
        request(
            call    = { ApiClient.retrofit().homeStudyTools() },
            success = { rep ->
                tabs = rep.data.map { StudyToolTab(it.label, it.type) }
                viewNotify { provideStudyToolTab(tabs) }
                viewNotify { provideStudyToolList(rep.data) }
            },
            error = {
            }
        )
    }

    fun fetchTypeByIndex(index: Int): Int {
        // index must lie within the loaded tabs; 0 comes back only while tabs is null.
        return tabs?.run { get(index)?.type }?:0
    }

    // -1 when no tab has the type, 0 when the tabs are not loaded yet
    fun fetchIndexByType(type: Int): Int {
        return tabs?.run {
            forEachIndexed { index, tab ->
                if (tab.type == type) return index
            }
            -1
        }?:0
    }

}
