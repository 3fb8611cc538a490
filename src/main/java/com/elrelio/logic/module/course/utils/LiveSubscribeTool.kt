/*
 * Subscribes the user to a course reminder. When that needs the service account, it remembers the
 * course and rechecks the status on the next resume of the observed lifecycle. addLifecycle must
 * be called for onResume and onDestroy to run. onDestroy cancels pending requests and drops the
 * activity and dialog. Both dialog methods share one SubscribeDialog that is created on first use.
 */
package com.elrelio.logic.module.course.utils

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.elneren.common.ext.scanForActivity
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.cancel

class LiveSubscribeTool(context: Context) : DefaultLifecycleObserver {
    /**
     * This may be null; the dialog methods then create no dialog and show nothing.
     */
    private var activity: Activity? = context.scanForActivity()
    private val httpRequest = HttpRequest.create()

    // Set when the subscription needs the service account; the status is rechecked on resume.
    private var needQuerySubscribeStatus = false
    /**
     * Zero means no course is pending, and querySubscribeStatus then returns at once.
     */
    private var needSubscribeCourseId = 0

    var onSubscribeSuccess: ((courseId: Int) -> Unit)? = null

    var onNeedSubscribeService: (() -> Unit)? = null

    private var subscribeDialog: SubscribeDialog? = null

    fun addLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        // The flag is cleared before the query, so each pending subscription triggers one recheck,
        // not one on every resume.
        if (needQuerySubscribeStatus) {
            needQuerySubscribeStatus = false
            querySubscribeStatus()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cancelling httpRequest stops requests still in flight, so their success blocks do not
        // run after the owner is destroyed.
        httpRequest.cancel()
        activity = null
        subscribeDialog = null
    }

    fun onSubscribe(courseId: Int) {
        httpRequest.request({
            ApiClient.retrofit().subscribeRemind(courseId.toString(), true)
        }) {
            setOnSuccess {
                // When remindOfficial is true but subscribeRemind is not 1, nothing is shown and
                // no callback fires.
                if (it.data.remindOfficial) {
                    if (it.data.subscribeRemind == 1) {
                        showSubscribeSuccessDialog()
                        onSubscribeSuccess?.invoke(courseId)
                    }
                } else {
                    needQuerySubscribeStatus = true
                    needSubscribeCourseId = courseId
                    needSubscribeService(it.data.url)
                    onNeedSubscribeService?.invoke()
                }
            }
        }
    }

    private fun querySubscribeStatus() {
        if (needSubscribeCourseId == 0) return

        httpRequest.request({
            ApiClient.retrofit().subscribeCheck(needSubscribeCourseId.toString())
        }){
            setOnSuccess {
                // A value of 1 shows the success dialog; any other value only shows the
                // course_subscribe_later_select toast.
                if (it.data == 1) {
                    showSubscribeSuccessDialog()
                    onSubscribeSuccess?.invoke(needSubscribeCourseId)
                } else {
                    toastShort(R.string.course_subscribe_later_select)
                }
            }
        }
    }

     internal fun showSubscribeSuccessDialog() {
        // Creates the dialog once and reuses it, choosing type 2 here and type 1 in
        // needSubscribeService.
        if (activity != null && subscribeDialog == null) subscribeDialog = SubscribeDialog(activity!!)
        subscribeDialog?.showType(2)?.viewName(activity?.viewName()?:"")?.show()
    }

     internal fun needSubscribeService(url: String) {
        if (activity != null && subscribeDialog == null) subscribeDialog = SubscribeDialog(activity!!)
        subscribeDialog?.showType(1)?.setRouterUrl(url)?.viewName(activity?.viewName()?: "")
            ?.show()
    }
}
