/*
 * Fetches shipment tracking for the express record held in info and gives the view either a
 * timeline or an empty state. fetchLogisticsInfo shows a loading dialog, then on the IO dispatcher
 * posts a form with the customer id, a signature and a JSON param through a newly built OkHttp
 * client. A reply that has records gets an extra first entry with the receiver's name, phone and
 * address before it is passed on. A non-200 status, an empty record list or any exception goes to
 * logisticsEmpty instead. Set info before calling.
 */
package com.elrelio.logic.module.mine.constracts

import com.google.gson.Gson
import com.elneren.common.util.MD5Utils
import com.elneren.common.util.logD
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.DatumExpressListBean
import com.elrelio.service_lib.api.bean.LogisticsResp
import com.elrelio.service_lib.api.bean.LogisticsTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class QueryLogisticsPresenter(view: QueryLogisticsView) : BaseRCPresenter<QueryLogisticsView>(view) {

    private val kuaidi100_key = "YOUR_KUAIDI100_KEY"
    private val kuaidi100_customer = "YOUR_KUAIDI100_CUSTOMER"

    var info: DatumExpressListBean? = null

    /**
     * Builds the JSON query from the express company id and tracking number, or returns an empty
     * string when info is null.
     */
    private fun getParam() = info?.let {
        "{\"com\":\"${it.expressId}\",\"num\":\"${it.expressCode}\",\"status\":\"1\"}"
    } ?: ""

    /**
     * MD5 of the param JSON followed by the key and the customer id, so it must be built from the
     * same getParam output that is sent in the form.
     */
    private fun getSign(): String {
        return MD5Utils.encode32(getParam() + kuaidi100_key + kuaidi100_customer)
    }

    fun fetchLogisticsInfo() {
        // With no record there is nothing to query, so the empty state is shown at once and no
        // loading dialog is opened.
        if (info == null) {
            viewNotify { provideLogisticsEmpty(info) }
            return
        }
        viewNotify {
            showLoadingDialog()
        }
        launch(Dispatchers.IO) {
            try {
                val request = Request
                    .Builder()
                    .url(MbaBuildConfig.logisticsQueryUrl())
                    .post(
                        FormBody.Builder()
                            .add("customer", kuaidi100_customer)
                            .add("sign", getSign())
                            .add("param", getParam())
                            .build()
                    )
                    .build()

                buildOkHttpClient().newCall(request).execute().use {
                    if (it.code == 200) {
                        val body = it.body?.string()
                        logD("0-00-0- ${body} ${it.body}")
                        val resp = Gson().fromJson(body, LogisticsResp::class.java)
                        logD("0-00-0- ${resp}")
                        // The status inside the JSON body is checked apart from the HTTP code, and
                        // records are built only when both are 200.
                        if (resp.status == "200") {
                            if (resp.data.isEmpty()) {
                                logisticsEmpty()
                            } else {
                                // first entry is the receiver's address, followed by the tracking records
                                val logisticsTimes = arrayListOf<LogisticsTime>()
                                logisticsTimes.add(
                                    LogisticsTime(
                                        info!!.addressName + " " + info!!.addressMobile,
                                        info!!.addressDetail.toString(),
                                        "",
                                        ""
                                    )
                                )
                                logisticsTimes.addAll(resp.data)
                                viewNotifyMain {
                                    hideLoadingDialog()
                                    provideLogisticsInfo(resp.state, logisticsTimes)
                                }
                            }
                        } else {
                            logisticsEmpty()
                        }
                    } else {
                        logisticsEmpty()
                    }
                }
            } catch (e: Exception) {
                logD("0-00-0- ${e.message}")
                e.printErrorLog()
                logisticsEmpty()
            }
        }
    }

    /**
     * Switches to the main thread because it is called from the IO coroutine. It dereferences
     * info, which fetchLogisticsInfo checked for null before launching.
     */
    private suspend fun logisticsEmpty() = viewNotifyMain {
        hideLoadingDialog()
        provideLogisticsEmpty(info!!)
    }

    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .callTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()
    }

}
