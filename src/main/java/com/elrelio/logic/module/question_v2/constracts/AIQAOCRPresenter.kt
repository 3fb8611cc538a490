/*
 * Drives a photo-based question search. ocrConvertText sends a photo URL for text recognition and
 * returns the recognized lines to the view. searchQuesByAnswer submits text, and when the server
 * accepts it, starts searchQuesResult, which polls until it gets a final status. The last
 * successful result is kept in aiSearchQuesResultBean, and every outcome reaches the view through
 * viewNotify.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AISearchQuesResultBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AIQAOCRPresenter (view: AIQAOCRView) : BaseRCPresenter<AIQAOCRView>(view) {

    /**
     * Set only when a poll returns status 2, so it stays null until a search completes and later
     * failures do not clear it.
     */
    var aiSearchQuesResultBean: AISearchQuesResultBean? = null
        private set


    fun ocrConvertText(photoUrl: String) {
        request(
            { ApiClient.retrofit().ocrConvertText(photoUrl, 0) },
            { resp ->
                viewNotify {
                    // Joins each recognized line with a newline, so ["a","b"] becomes "a\nb"; the
                    // photo URL goes back to the view with the text.
                    this.ocrSuccess(resp.data.joinToString("\n"),photoUrl)
                }
            },
            { error ->
                viewNotify {
                    this.ocrFailed()
                }
            },
            finish = {
                viewNotify {
                    this.hideLoadingDialog()
                }
            }
        )
    }

    fun searchQuesByAnswer(ocrText: String) {
        request(
            { ApiClient.retrofit().searchQuesByAnswer(mapOf("searchContent" to ocrText)) },
            { resp ->
                if (resp.data){
                    searchQuesResult()
                }else{
                    viewNotify {
                        this.searchQuesResultFailure()
                    }
                }
            },
            { error ->
                viewNotify {
                    this.searchQuesResultFailure()
                }
            },
            finish = {
            }
        )
    }

    private fun searchQuesResult() {
        request(
            { ApiClient.retrofit().searchQuesResult() },
            { resp ->
                // 2: result ready, 3: search failed, anything else: poll again after 3 seconds
                when (resp.data.searchStatus){
                    2->{
                        aiSearchQuesResultBean = resp.data
                        viewNotify {
                            this.searchQuesResult(resp.data)
                        }
                    }
                    3->{
                        viewNotify {
                            this.searchQuesResultFailure()
                        }
                    }
                    else->{
                        // Waits three seconds in a coroutine and then calls this method again, so
                        // polling repeats while the status is neither 2 nor 3.
                        launch {
                            withContext(Dispatchers.IO){
                                delay(3000)
                            }
                            searchQuesResult()
                        }
                    }
                }
            },
            { error ->
                viewNotify {
                    this.searchQuesResultFailure()
                }
            },
            finish = {
            }
        )
    }
}
