/*
 * Holds the parts of one share and reduces them to a single type code.
 */
package com.elrelio.logic.sys.share

import com.elneren.common.ext.isNull

import java.io.File

class ShareContent {
    /**
     * Defaults to empty, which counts as no text in shareType.
     */
    var text: String = ""
    var shareImage: ShareImage? = null
    var shareWeb: ShareWeb? = null
    var file: File? = null

    /**
     * Checks image, then web, then file, then text. For example, image plus text gives IMAGE_TYPE
     * (2). Only when all four are null or empty is the result ERROR (0).
     */
    val shareType: Int
        get() {
            if (shareImage.isNull() &&
                shareWeb.isNull() &&
                file.isNull() &&
                (text.isNullOrEmpty())
            ) {
                return ERROR
            }
            shareImage?.let {
                return IMAGE_TYPE
            }
            shareWeb?.let {
                return WEB_TYPE
            }
            file?.let {
                return FILE_TYPE
            }
            return TEXT_TYPE
        }

    companion object {
        const val ERROR = 0
        const val TEXT_TYPE = 1
        const val IMAGE_TYPE = 2
        const val WEB_TYPE = 3
        const val FILE_TYPE = 4
    }
}
