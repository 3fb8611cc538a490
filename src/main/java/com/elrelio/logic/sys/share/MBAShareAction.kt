/*
 * Builder that gathers what to share into one ShareContent and passes itself, with its platform
 * and callback, to MBAShareAPI. Each with* method overwrites one content field and returns this
 * for chaining. Set the platform and call setCallback before share(), which reads the current
 * listener at call time; without setCallback it passes null.
 */
package com.elrelio.logic.sys.share

import android.app.Activity

import java.io.File
import java.lang.ref.WeakReference

class MBAShareAction(activity: Activity) {

    private var listener: MBAShareListener? = null

    var platform: Platform? = null

    private val ac: Activity
    var activity: Activity
    var shareContent: ShareContent = ShareContent()

    init {
        this.activity = activity
        val reference = WeakReference<Activity>(activity)
        ac = reference.get()!!
    }


    fun withImge(shareImage: ShareImage): MBAShareAction {
        shareContent.shareImage = shareImage
        return this
    }

    fun withFile(file: File): MBAShareAction {
        shareContent.file = file
        return this
    }

    fun withWeb(shareWeb: ShareWeb): MBAShareAction {
        shareContent.shareWeb = shareWeb
        return this
    }

    fun withText(text: String): MBAShareAction {
        shareContent.text = text
        return this
    }

    fun setCallback(listener: MBAShareListener) {
        this.listener = listener
    }


    /**
     * Type code chosen by ShareContent.shareType from whichever content fields are set.
     */
    val type: Int
        get() = shareContent.shareType


    val imageShare: ShareImage?
        get() = shareContent.shareImage

    val webShare: ShareWeb?
        get() = shareContent.shareWeb

    val textShare: String
        get() = shareContent.text

    fun share() {
        MBAShareAPI.get().doShare(ac, this, listener)
    }

}
