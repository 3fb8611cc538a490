/*
 * PictureSelector image engine that loads the album, grid and preview pictures with Glide.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * Every method first checks that the context is alive. For a finishing or destroyed activity the
 * request is skipped silently, and the ImageView keeps whatever it showed before.
 */
object GlideEngine : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!context.isAlive()) return
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        if (!context.isAlive()) return
        // override makes Glide load the picture at the selector's maxWidth × maxHeight rather than
        // its full size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        if (!context.isAlive()) return
        // Album covers are loaded as bitmaps at a fixed 180×180 and centre-cropped to fill the
        // view.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!context.isAlive()) return
        // Grid cells get a fixed 200×200 centre-cropped load.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    /**
     * For a dead activity, pausing and resuming are skipped.
     */
    override fun pauseRequests(context: Context) {
        if (context.isAlive()) Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        if (context.isAlive()) Glide.with(context).resumeRequests()
    }

    /**
     * Contexts that are not activities, such as the application, always count as alive; an
     * activity counts only while it is neither finishing nor destroyed.
     */
    private fun Context.isAlive() = this !is Activity || !(isFinishing || isDestroyed)
}
