/*
 * View contract whose only callback receives a captured bitmap to share.
 */
package com.elrelio.logic.module.study.constracts

import android.graphics.Bitmap
import com.elrelio.logic.sys.base.BaseMVPView

interface InsistRankingView : BaseMVPView {
    fun provideShareImg(captureView: Bitmap)
}
