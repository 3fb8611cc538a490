/*
 * Receives the finished poster bitmap, or null when capture failed.
 */
package com.elrelio.logic.module.mine.constracts

import android.graphics.Bitmap
import com.elrelio.basic.mvp.MVPView

interface InvitePosterView :MVPView{
    fun provideCapturePoster(bitmap:Bitmap?)
}
