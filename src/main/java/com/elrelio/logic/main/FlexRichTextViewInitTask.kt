/*
 * Background startup task at level 2, so AsyncRunner runs it after lower-level tasks, and it is
 * not limited to the main process. It initializes AjLatexMath with a gray formula color and routes
 * FlexibleRichTextView image loading through ImageLoader.
 */
package com.elrelio.logic.main

import android.app.Application

import androidx.core.content.ContextCompat

import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R

import org.scilab.forge.flexible.core.AjLatexMath

class FlexRichTextViewInitTask : AsyncInitTask() {
    
    override fun onlyMainProcess() = false
    
    override fun level() = 2
    
    override fun init(application: Application) {
        AjLatexMath.init(application)
        AjLatexMath.setColor(ContextCompat.getColor(application, R.color.colorLabelGray))
        
        FlexibleRichTextView.setImageLoader { textView, url, drawableCallback ->
            ImageLoader.image(textView, url, 4) {
                drawableCallback.onDrawableLoaded(it)
            }
        }
    }
}
