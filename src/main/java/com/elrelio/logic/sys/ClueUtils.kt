/*
 * Opens a consult route, either directly or after a caller-supplied step turns a crmKey into a
 * route. Both overloads skip any lookup when crmKey is null or empty. Every route is passed to
 * MbaRouter with a urlInterceptor hook that applies addEntranceId with the given entranceId. The second
 * overload also gets its original route asynchronously, through a callback.
 */
package com.elrelio.logic.sys

import com.elneren.common.ext.ifNullOrEmpty
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.addEntranceId

object ClueUtils {
    //关联的业务 相关
    const val RELATE_NOT = 0  // 无意向
    const val RELATE_SINGLE_COURSE = 1  // 单科
    const val RELATE_PACKAGE_COURSE = 2  // 打包课
    const val RELATE_DX_PLAN = 10 // 规划路线
    const val RELATE_MALL_SKU = 11  // 货架
    const val RELATE_CHOOSE_SCHOOL = 1123 // 选择目标院校 - AI定制
    const val RELATE_LOGISTICS_SERVICE = 992 // 物流客服
    const val RELATE_VOLUNTEER_TARGET = 991
    const val RELATE_WRITING_CORRECT = 994 // 写作批改
    const val RELATE_TRY_SEE_FEED_BACK = 996

    /**
     * @param crmKey 原接口返回的crmKey
     * @param originalRouter 原路由
     * @param entranceId 给crm显示的问卷名称
     * */
    fun jumpConsultMiniProgram(
        crmKey: String?,
        originalRouter: String?,
        entranceId: String,
        block: ((String?, ((String?) -> Unit)) -> Unit)? = null
    ) {
        // With no crmKey, no lookup runs and originalRouter is opened at once.
        if (crmKey.isNullOrEmpty()) {
            MbaRouter.routerWithUrl(
                originalRouter,
                urlInterceptor = {
                    it?.addEntranceId(entranceId)
                }
            )
        } else {
            // With a crmKey, navigation depends on block: it receives crmKey and a callback, and
            // nothing opens if block is null or never calls back.
            block?.invoke(crmKey) {
                // ifNullOrEmpty supplies originalRouter, or an empty string when that is null, in
                // place of the callback's router.
                val router = it.ifNullOrEmpty { originalRouter ?: "" }
                MbaRouter.routerWithUrl(
                    router,
                    urlInterceptor = {
                        it?.addEntranceId(entranceId)
                    }
                )
            }
        }
    }

    /**
     * @param crmKey 原接口返回的crmKey
     * @param originalRouter 原路由
     * @param entranceId 给crm显示的问卷名称
     * */
    fun jumpConsultMiniProgram(
        crmKey: String?,
        entranceId: String,
        originalRouter: ((String?) -> Unit)->Unit,
        requestCrmKey: ((String?, ((String?) -> Unit)) -> Unit)? = null
    ) {
        // Here originalRouter is handed a callback, and the route opens whenever that callback
        // runs.
        if (crmKey.isNullOrEmpty()) {
            originalRouter {
                MbaRouter.routerWithUrl(
                    it,
                    urlInterceptor = {
                        it?.addEntranceId(entranceId)
                    }
                )
            }
        } else {
            // This overload has no fallback: whatever requestCrmKey reports, null included, goes
            // straight to MbaRouter.
            requestCrmKey?.invoke(crmKey) {
                MbaRouter.routerWithUrl(
                    it,
                    urlInterceptor = {
                        it?.addEntranceId(entranceId)
                    }
                )
            }
        }
    }
}
