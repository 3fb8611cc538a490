/*
 * Fetches a WeChat QR code for a CRM clue and shows it in an add-teacher dialog. The setters fill
 * shared state and return the handler for chaining. report() then launches on the main scope,
 * requests the code with crmClueBean, copies the returned image and router URLs into consult, and
 * opens the dialog. Both crmClueBean and consult must be set before report(), the latter through
 * setConsult or defaultPlanDoc, or no dialog appears.
 */
package com.elrelio.logic.sys

import android.app.Activity
import android.content.Context
import com.elneren.common.ext.scanForActivity
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.AddTeacherQRCodeDialog
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addEntranceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class ClueReportWechatAddHandler(private val context: Context, private val onDialogShow: (() -> Unit)? = null) : CoroutineScope by MainScope() {

    /**
     * Read by report() and the dialog. A null crmClueBean stops the request, and a null consult
     * means the response is dropped and nothing is shown.
     */
    internal var crmClueBean: CrmClueBean? = null
    internal var consult: CourseConsult? = null
    internal var entranceId: String? = null

    /**
     * When set, the dialog's add button hands this callback the router URL instead of routing
     * through MbaRouter.
     */
    private var addCallBack:((routerUrl:String)->Unit)? = null
    private var dialog: AddTeacherQRCodeDialog? = null
    private var httpRequest: HttpRequest? = null

    private var joinPlanResult: JoinPlanResult? = null

    fun setCrmClue(bean: CrmClueBean):ClueReportWechatAddHandler {
        this.crmClueBean = bean
        return this
    }

    fun setConsult(bean: CourseConsult): ClueReportWechatAddHandler {
        this.consult = bean
        return this
    }

    fun setEntranceId(entranceId: String): ClueReportWechatAddHandler {
        this.entranceId = entranceId
        return this
    }

    fun add(callBack:((routerUrl:String)->Unit)): ClueReportWechatAddHandler {
        this.addCallBack = callBack
        return this
    }

    /** 非空白的弹窗文案会替换加微信弹窗中的对应文案 */
    fun setDefaultPlanDoc(joinPlanResult: JoinPlanResult?): ClueReportWechatAddHandler {
        this.joinPlanResult = joinPlanResult
        return this
    }

    /** 默认的兜底策略 */
    fun defaultPlanDoc(): ClueReportWechatAddHandler {
        // Replaces any consult given by setConsult, so whichever of the two is called last decides
        // the texts.
        consult = CourseConsult.buildConsult(
            getString(R.string.course_qrcode_dialog_title),
            getString(R.string.join_plan_success),
            getString(R.string.course_add_teacher_wechat_default_doc))
        return this
    }

    fun report(): Job {
        return launch {
            // Created on the first report() and reused by later calls on this handler.
            if(httpRequest == null) {
                httpRequest = HttpRequest.create()
            }
            if (crmClueBean == null) {
                printErrorLog("crmClue is null")
                // Inside launch this cancels only the coroutine just started, and no request is
                // sent.
                cancel()
                return@launch
            }
            httpRequest!!.request(
                {
                    ApiClient.retrofit().exchangeCrmWechatCodeUrl(crmClueBean!!)
                }
            ) {
                setOnSuccess {
                    // Because these are safe calls, both the copies and the dialog do nothing when
                    // consult is null.
                    consult?.imgUrl = it.data.imgUrl
                    consult?.routerUrl = it.data.routerUrl
                    showQRCodeDialog()
                }
                setOnError {
                    cancel()
                }
            }
        }
    }

    private fun showQRCodeDialog() {
        consult?.let { consult:CourseConsult ->
            val activity: Activity = context.scanForActivity() ?: return
            // Each text prefers a non-blank joinPlanResult value. A null or blank one, such as an
            // empty wechatPopTitle, falls back to the matching consult field.
            dialog = AddTeacherQRCodeDialog(activity)
                .setBtnDoc(joinPlanResult?.wechatPopButton.takeUnless { it.isNullOrBlank() } ?: consult.btnDoc)
                .setTitleDoc(joinPlanResult?.wechatPopTitle.takeUnless { it.isNullOrBlank() } ?: consult.titleDoc)
                .setConsultDoc(joinPlanResult?.wechatPopIntro.takeUnless { it.isNullOrBlank() } ?: consult.consultDoc)
                .setQrcode(consult.imgUrl)
                .setSuccessDoc(consult.successDoc)
                .setAddWechatCallback {
                    // A caller-supplied callback takes the router URL. Otherwise the URL is routed
                    // here, and the dialog is dismissed in both cases.
                    if (addCallBack != null){
                        addCallBack?.invoke(consult.routerUrl)
                    }else{
                        // If entranceId is set and addEntranceId returns a URL, that URL is
                        // routed; otherwise the original URL passes through unchanged.
                        MbaRouter.routerWithUrl(consult.routerUrl,
                            urlInterceptor = {
                                var url = it
                                entranceId?.let { entranceId ->
                                    val urlWithEntrance:String? = url?.addEntranceId(entranceId)
                                    if (urlWithEntrance != null) {
                                        url = urlWithEntrance
                                    }
                                }
                                return@routerWithUrl url
                            })
                    }
                    dialog?.dismiss() }
            // On dismissal the stored dialog reference is cleared before running work is cancelled.
            dialog?.doOnDismiss {
                dialog = null
                coroutineContext.cancelChildren()
            }

            // Registered before show() so that onDialogShow fires for this showing.
            dialog?.doOnShow { onDialogShow?.invoke() }
            dialog?.show()
        }
    }

}
