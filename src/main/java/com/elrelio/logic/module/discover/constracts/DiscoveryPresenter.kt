/*
 * Loads the discovery screen's news carousel, study tools and target-school info, and pushes each
 * to the view inside viewNotify. requestRefresh fetches all three in one combined call, while
 * newsNet, studyTools and fetchTargetSchoolInfo each reload a single section. The last news list
 * and school record are kept in fields. jumpMiniProgram navigates using the cached school record
 * and sets needRefresh, so a later refreshTargetSchoolInfo call reloads that record.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.module.discover.ui.DiscoveryFragment.Companion.ACTION_MINI_PROGRAM_TYPE_DETAILS
import com.elrelio.logic.module.discover.ui.DiscoveryFragment.Companion.ACTION_MINI_PROGRAM_TYPE_MATCHING_DEGREE
import com.elrelio.logic.module.discover.ui.DiscoveryFragment.Companion.ACTION_MINI_PROGRAM_TYPE_SET
import com.elrelio.logic.module.discover.ui.DiscoveryFragment.Companion.ACTION_MINI_PROGRAM_TYPE_SWITCH
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewFlag
import com.elrelio.service_lib.api.bean.News
import com.elrelio.service_lib.api.bean.SchoolAimVo5510
import com.elrelio.service_lib.api.bean.StudyToolBean
import com.elrelio.service_lib.api.bean.covertAdapterBean
import com.elrelio.service_lib.client.ApiClient

class DiscoveryPresenter(view: DiscoveryView): BaseRCPresenter<DiscoveryView>(view) {

    var dataNews: List<News>? = null
    var tabs: NewFlag? = null
    /**
     * Last target-school record, read by jumpMiniProgram; null until a school request succeeds.
     */
    internal var cacheVo: SchoolAimVo5510? = null

    /**
     * Set only by jumpMiniProgram and read by refreshTargetSchoolInfo.
     */
    var needRefresh = false

    //合并请求轮播、学习工具和目标院校，全部返回后统一刷新页面
    fun requestRefresh() {
        // These keys must match the lookups in the success lambda below.
        val apis = mutableMapOf<String, suspend () -> ComResp<*>>(
                Pair("newsCarousel", suspend { ApiClient.retrofit().newsCarousel() }),
                Pair("homeStudyTools1", suspend { ApiClient.retrofit().homeStudyTools1() }),
                Pair("getSchoolAimVo5510", suspend { ApiClient.retrofit().getSchoolAimVo5510() })
        )
        requestMulti(apis, {results ->
            val dataNews = results["newsCarousel"]?.data as? List<News>
            val studyTool = results["homeStudyTools1"]?.data as? StudyToolBean
            val schoolVo = results["getSchoolAimVo5510"]?.data as? SchoolAimVo5510
            viewNotify {
                if (dataNews!=null) {
                    this@DiscoveryPresenter.dataNews = dataNews
                    provideNews(dataNews)
                }
                if (studyTool!=null) {
                    provideTopBanner(studyTool.schoolBackImg)
                    if (studyTool.hasSchoolTool()) {
                        provideSchoolTool(studyTool.schoolToolList)
                    }
                    studyTool(studyTool.covertAdapterBean())
                    provideBanner(studyTool.bannerList.orEmpty())
                }
                if (schoolVo!=null) {
                    cacheVo = schoolVo
                    provideTargetSchoolInfo(schoolVo.schoolId>0, schoolVo)
                }
                // Runs even when all three results were null, so the view always finishes its
                // refresh here.
                onCompletedRefresh()
            }
        }, null, null, {
            // This callback also ends the view's refresh.
            viewNotify {
                onCompletedRefresh()
            }
        }, false)
    }

    fun newsNet() {
        request(
            call = suspend { ApiClient.retrofit().newsCarousel() },
            success = {
                dataNews = it.data
                viewNotify { provideNews(it.data) }
            })
    }

    fun studyTools() {
        net(
            apiCache = ApiCache.STUDY_TOOL,
            success = {
                viewNotify {
                    provideTopBanner(it.data.schoolBackImg)
                    // Only the school tool depends on hasSchoolTool; the banners and the adapter
                    // data are always provided.
                    if (it.data.hasSchoolTool()) provideSchoolTool(it.data.schoolToolList)
                    val bean = it.data.covertAdapterBean()
                    studyTool(bean)
                    provideBanner(it.data.bannerList.orEmpty())
                }
            },
            error = {
            }
        )
    }

    fun refreshTargetSchoolInfo() {
        // Does nothing until a jump has set the flag.
        if (needRefresh) fetchTargetSchoolInfo()
    }

    fun jumpMiniProgram(type: Int) {
        // With no cached record, there is no navigation and the flag stays unchanged.
        cacheVo?.apply {
            needRefresh = true
            // Types 2 and 3 share choiceRouter. Any other value, such as 5, sets needRefresh
            // without navigating.
            when (type) {
                ACTION_MINI_PROGRAM_TYPE_SWITCH -> MbaRouter.routerWithUrl(this.choiceRouterAssess)
                ACTION_MINI_PROGRAM_TYPE_SET, ACTION_MINI_PROGRAM_TYPE_MATCHING_DEGREE -> MbaRouter.routerWithUrl(this.choiceRouter)
                ACTION_MINI_PROGRAM_TYPE_DETAILS -> MbaRouter.routerWithUrl(this.schoolDetailRouter)
            }
        }
    }

    fun fetchTargetSchoolInfo() {
        request(
            call = suspend { ApiClient.retrofit().getSchoolAimVo5510() },
            success = {
                cacheVo = it.data
                viewNotify {
                    // A schoolId of 0 passes false, while any positive id passes true.
                    provideTargetSchoolInfo(it.data.schoolId > 0, it.data)
                }
            }
        )
    }

}
