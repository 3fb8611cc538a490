/*
 * Loads the common help questions for a HelpView. The loading dialog is shown first, the request
 * runs on the IO dispatcher, and the result goes to the view on the main thread. The dialog is
 * hidden after the questions are delivered, or, if the coroutine ends with an error, from the
 * completion callback.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.TimeUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.service_lib.api.bean.HelpQuesResp
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HelpPresenter : BaseRCPresenter<HelpView>{

    constructor(view: HelpView) : super(view)
    fun loadCommonQues(){
        viewNotify { showLoadingDialog() }
        // The empty exception handler absorbs request failures so they do not propagate, and the
        // dialog is then closed by invokeOnCompletion below.
        GlobalScope.launch(Dispatchers.IO+ CoroutineExceptionHandler { _, throwable ->

        }) {
            // The FAQ is a plain JSON file (HelpQuesResp, no envelope) read from the API server named by
            // the base_url setting (MbaBuildConfig), not from a fixed address of the maker's file host.
            val url = MbaBuildConfig.baseUrl().trimEnd('/') + "/common/helpQues?version=" + TimeUtils.getNowDate().time
            val resp = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { r ->
                if (!r.isSuccessful) throw IOException("help questions: HTTP ${r.code}")
                Gson().fromJson(r.body!!.string(), HelpQuesResp::class.java)
            }
            withContext(Dispatchers.Main){
                viewNotify {
                    provideCommonQues(resp.questions)
                    // This runs after provideCommonQues, so the dialog stays up until the list has
                    // been handed over.
                    viewNotify { hideLoadingDialog() }
                }
            }
        }.invokeOnCompletion { e ->
            if(e != null){
                // A non-null e means the coroutine failed or was cancelled, so the success path
                // never hid the dialog.
                viewNotify { hideLoadingDialog() }    //发生错误时
            }
        }
    }
}
