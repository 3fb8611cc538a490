/*
 * Plugs Luban compression into the picture selector: each source Uri is compressed, and the
 * resulting path, or null, is reported back through the selector's key-value callback under the
 * source's path.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.net.Uri

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.DateUtils

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * @description 自定义压缩
 */
object ImageCompressEngine : CompressFileEngine {
    override fun onStartCompress(
        context: Context?,
        source: ArrayList<Uri>,
        call: OnKeyValueResultCallbackListener?
    ) {
        // ignoreBy(100) leaves images under 100 KB uncompressed.
        Luban.with(context).load(source).ignoreBy(100).setRenameListener { filePath ->
            val indexOf = filePath.lastIndexOf(".")
            // Keeps the source extension, or .jpg when the path has no dot, behind a generated
            // name with the MBA_ prefix.
            val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
            return@setRenameListener DateUtils.getCreateFileName("MBA_") + postfix
        }.filter { path ->
            return@filter PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) || !PictureMimeType.isUrlHasGif(
                path
            )
        }.setCompressListener(object : OnCompressListener {
            override fun onStart() {

            }

            // The selector matches each result to its picture by the source path.
            override fun onSuccess(index: Int, file: File?) {
                call?.onCallback(source.sourcePath(index), file?.absolutePath)
            }

            // Failure is reported with a null path, so the callback must handle null.
            override fun onError(index: Int, e: Throwable?) {
                call?.onCallback(source.sourcePath(index), null)
            }

        }).launch()
    }

    private fun ArrayList<Uri>.sourcePath(index: Int): String? =
        getOrNull(index)?.let { if (it.scheme == "content") it.toString() else it.path }

}
