package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import java.io.File

/**
 * Success and failure callbacks for three file steps: copying an album image, copying a capture,
 * and preparing the crop source.
 */
interface PhotoSearchCaptureView : BaseMVPView {
    fun copyAlbumToCacheSuccess(file: File)
    fun copyAlbumToCacheFail()
    fun copyCaptureToCacheSuccess(file: File)
    fun copyCaptureToCacheFail()
    fun prepareCropSrcFileSuccess(file: File)
    fun prepareCropSrcFileFail()
}
