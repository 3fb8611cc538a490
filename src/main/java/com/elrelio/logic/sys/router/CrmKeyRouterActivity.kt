/*
 * Exchanges a CRM clue, read from a toMba uri or from intent extras, for a target url and then
 * routes there. initView builds the request once and sends it through HttpRequest. On success it
 * hands the returned url to MbaRouter and tags the new route with an entranceId. The activity
 * finishes itself when the request ends, and onDestroy destroys the request.
 */
package com.elrelio.logic.sys.router

import com.elrelio.logic.sys.base.BaseRouterActivity
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addEntranceId
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt

class CrmKeyRouterActivity : BaseRouterActivity() {

    private var httpRequest : HttpRequest? = null

    override fun initView() {
        if (httpRequest == null) {
            httpRequest = HttpRequest.create()
        }
        // When a toMba uri exists, a missing query parameter becomes an empty string or 0 instead
        // of falling back to the extra, because the let block never yields null.
        httpRequest?.request({
            // Parameters come from the toMba uri when there is one, otherwise from the intent extras
            ApiClient.retrofit().exchangeCrmWechatUrl(
                CrmClueBean(
                    intent?.getToMbaUri()?.let { it.getQueryParameter("clueFrom").orEmpty() } ?: intent?.getStringExtra("clueFrom").orEmpty(),
                    intent?.getToMbaUri()?.let { it.getQueryParameter("wechatCrmKey").orEmpty() } ?: intent?.getStringExtra("wechatCrmKey").orEmpty(),
                    intent?.getToMbaUri()?.let { it.getQueryParameter("type")?.toSafeInt() ?: 0 } ?: intent?.getIntExtra("type",0) ?: 0,
                    intent?.getToMbaUri()?.let { it.getQueryParameter("typeRelateId")?.toSafeInt() ?: 0 } ?: intent?.getIntExtra("typeRelateId",0) ?: 0,
                    intent?.getToMbaUri()?.let { it.getQueryParameter("uniqKey").orEmpty() } ?: intent?.getStringExtra("uniqKey").orEmpty())
            )
        }, {
            setOnSuccess {
                MbaRouter.routerWithUrl(it.data, urlInterceptor = {
                    if (it != null) {
                        // entranceId is resolved with the same uri-first rule as the clue fields.
                        it.addEntranceId(intent?.getToMbaUri()?.let { uri -> uri.getQueryParameter("entranceId").orEmpty() } ?: intent?.getStringExtra("entranceId").orEmpty())
                    } else {
                        null
                    }
                })
            }
            setOnFinish {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ties the request's lifetime to this activity.
        httpRequest?.destroy()
    }
}
