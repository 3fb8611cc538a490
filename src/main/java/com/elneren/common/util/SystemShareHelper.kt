/*
 * Shares a file through the system share sheet: the file goes out as a content URI of the app's
 * FileProvider (CommonUtils.fileProviderAuthority) with read access granted, typed by its
 * extension (any type when unknown); title heads the chooser.
 */
package com.elneren.common.util

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

object SystemShareHelper {

    fun shareFile(context: Context, file: File, title: String? = null) {
        val uri = FileProvider.getUriForFile(context, CommonUtils.fileProviderAuthority(context), file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val send = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, title))
    }

    fun shareFile(context: Context, filePath: String, title: String? = null) = shareFile(context, File(filePath), title)
}
