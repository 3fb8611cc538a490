/*
 * Callbacks for capturing, cropping, saving and uploading question photos, reporting results by
 * page index.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import kotlin.Pair
import java.io.File

interface QuesPhotoRecognitionView : MVPView {

    fun onLoadLocalFile(file: List<String>)
    /**
     * Cropped saves report one index; gallery saves report a start index for a list of files.
     */
    fun saveCroppedBitmapSuccess(index: Int, file: File)
    fun saveGalleryBitmapSuccess(startIndex: Int, file: List<File>)
    fun changePageState(enabledPhoto: Boolean, canUpdatePhoto: Boolean)
    fun deleteCropped()
    fun saveBitmapFail()
    fun uploadSuccess(subjectId: Int, quesId: Int, pathMapping: List<Pair<String, String>>)
    fun onCropThePicture(filePath: String, index: Int?, count: Int?)
}
