/*
 * Callback the upload presenter fires once the server accepts the submitted images.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView

interface AIWriteCheckPhotoView : MVPView {
    fun uploadQuesSuccess()
}
