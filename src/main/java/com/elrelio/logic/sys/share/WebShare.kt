/*
 * Builds a web-page share by filling a ShareWeb and handing it to shareAction in beforeShare.
 * url() must be called first because it creates the ShareWeb. Every other setter reads web, which,
 * being lateinit, throws if it is still unset.
 */
package com.elrelio.logic.sys.share

import android.app.Activity
import android.graphics.Bitmap
import com.elrelio.logic.sys.ext.tryCatch

class WebShare(private val activity: Activity) : ShareStyle(activity) {
    private lateinit var web: ShareWeb

    /**
     * Only checks for an empty URL, and raises the error inside tryCatch rather than throwing it
     * straight to the caller.
     */
    private fun checkWebInitialized() {
        if (web.webUrl.isEmpty())
            tryCatch { throw NullPointerException("need setting web url") }
    }

    override fun beforeShare() {
        shareAction.withWeb(web)
    }

    /**
     * Calling url() again replaces the ShareWeb, which drops any thumb, title or description set
     * before.
     */
    fun url(url: String) = apply { this.web = ShareWeb(activity, url) }
    fun thumb(res: Int) = apply { checkWebInitialized(); web.resId = res }
    fun thumb(url: String) = apply { checkWebInitialized(); web.imgUrl = url }
    fun thumb(bitmap: Bitmap) = apply { checkWebInitialized(); web.bitmap = bitmap }
    fun title(title: String) = apply { checkWebInitialized(); web.title = title }
    /**
     * The resource-id overloads resolve the string through activity at the moment they are called.
     */
    fun title(title: Int) = apply {
        checkWebInitialized()
        web.title = activity.getString(title)
    }

    fun description(description: String) = apply {
        checkWebInitialized()
        web.description = description
    }

    fun description(description: Int) = apply {
        checkWebInitialized()
        web.description = activity.getString(description)
    }
}
