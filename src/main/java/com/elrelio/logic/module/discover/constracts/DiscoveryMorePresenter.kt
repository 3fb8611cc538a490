/*
 * Builds the "more" screen for one discovery section. fetchList loads the whole study-tools
 * payload, and assembleData picks the section named by type. It then sets the screen title, wraps
 * that section's list in an adapter with click handling and hands the adapter to the view. Tool
 * items open their URL through MbaRouter and report the click. Training and study items navigate
 * only inside checkLoginEV.
 */
package com.elrelio.logic.module.discover.constracts

import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.adapter.DiscoveryMoreAdapter
import com.elrelio.logic.module.discover.adapter.DiscoveryToolsMoreAdapter
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.AppletInfo
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.api.bean.StudyToolBean
import com.elrelio.service_lib.api.bean.TrainingX
import com.elrelio.service_lib.client.ApiClient

class DiscoveryMorePresenter(view: DiscoveryMoreView) : BaseRCPresenter<DiscoveryMoreView>(view) {

    /**
     * Set this before fetchList's response is handled. 10 selects the second studyTool list, and
     * any value outside 7 to 10 leaves the view untouched.
     */
    var type = 7 //7: 学习工具 8：打卡训练 9：随身学

    /**
     * One request serves every type; the response's data goes to assembleData, which reads type at
     * that moment.
     */
    fun fetchList() {
        request({
            ApiClient.retrofit().homeStudyTools1()
        }, {
            assembleData(it.data)
        })
    }

    /**
     * A missing section becomes an empty list, so the view still gets a title and an empty adapter
     * instead of nothing.
     */
    private fun assembleData(data: StudyToolBean) {
        when (type) {
            7 ->
                viewNotify {
                    provideTitle(R.string.com_study_utils)
                    val datas = data.studyTool?.appletInfoList ?: emptyList()
                    DiscoveryToolsMoreAdapter(datas).apply {
                        // Items are cast to AppletInfo by position, and a null name is reported as
                        // an empty string.
                        setOnItemClickListener { _, _, position ->
                            val item = getItem(position) as AppletInfo
                            MbaRouter.routerWithUrl(item.url)

                            MBA_Click.reportCardClick(
                                "学习工具更多页", "学习工具",
                                item.name ?: "", getString(R.string.com_study_utils)
                            )
                        }
                        provideToolsAdapter(this)
                    }
                }
            8 ->
                viewNotify {
                    provideTitle(R.string.com_daka)
                    val datas = data.training?.trainingList ?: emptyList()
                    DiscoveryMoreAdapter(datas).apply {
                        setOnItemClickListener { _, _, position ->
                            mvpActivity?.run {
                                checkLoginEV("打卡训练营") {
                                    val item = getItem(position) as TrainingX

                                    MbaRouter.routerWithUrl(item.routeUrl)
                                }
                            }
                        }
                        provideDiscoveryMoreAdapter(this)
                    }
                }

            9 ->
                viewNotify {
                    provideTitle(R.string.com_suishenxue)
                    val datas = data.discoverLearn?.dailyPracticeList ?: emptyList()
                    DiscoveryMoreAdapter(datas).apply {
                        setOnItemClickListener { _, _, position ->
                            mvpActivity?.run {
                                checkLoginEV("考研随身学") {
                                    val item = getItem(position) as DailyPractice
                                    // The spread operator passes the title pair through the
                                    // router's vararg params, carrying templateTypeName to the
                                    // target page.
                                    MbaRouter.routerWithUrl(
                                        item.route,
                                        pair = *arrayOf("title" to item.templateTypeName)
                                    )
                                }
                            }
                        }
                        provideDiscoveryMoreAdapter(this)
                    }
                }
            10 ->
                viewNotify {
                    provideTitle(R.string.com_school_tool)
                    val datas = data.studyTool?.appletInfoList5510 ?: emptyList()
                    DiscoveryToolsMoreAdapter(datas).apply {
                        // Same routing and click report as type 7, but under the school-tool
                        // title, with the item looked up by position twice.
                        setOnItemClickListener { _, _, position ->
                            MbaRouter.routerWithUrl((getItem(position) as AppletInfo).url)

                            MBA_Click.reportCardClick(
                                "学习工具更多页", "学习工具",
                                (getItem(position) as AppletInfo).name ?: "",
                                getString(R.string.com_school_tool)
                            )
                        }
                        provideToolsAdapter(this)
                    }
                }
        }
    }

}
