/*
 * Builds a rating dialog on the activity that the user cannot dismiss by tapping outside or
 * pressing back. Each time it is shown it sends a request to the server. The mark button sends the
 * chosen rating either to the store listing or to the feedback screen, with the rating passed as
 * an extra.
 */
package com.elrelio.logic.module.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.RatingBar
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.client.ApiClient
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.anylayer.ktx.setContentView

/**
 * Only builds and returns the layer; nothing here calls show, so the caller must show it.
 */
fun Activity.SourceMarkDialog(): Layer {
    return AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_home_evaluate)
        .doOnClickToDismiss(R.id.btn_close)
        .cancelableOnTouchOutside(false)
        .backgroundDimDefault()
        .cancelableOnClickKeyBack(false)
        .onInitialize {
            val ratingBar: RatingBar? = it.getView(R.id.ratingProgress)
            // Keep at least one star when the user drags the rating
            ratingBar?.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                if (fromUser && rating < 1) {
                    // This programmatic set fires the listener again with fromUser false, so it
                    // does not loop.
                    ratingBar.rating = 1f
                }
            }
        }
        .doOnShow {
            // Sends a request on every show; its result is not read here.
            HttpRequest.create().request({
                ApiClient.retrofit().showScoreMarkDialog()
            })
        }
        .doOnClickToDismiss(R.id.btn_go_mark) {
            val ratingBar: RatingBar? = getView(R.id.ratingProgress)
            // A missing bar falls back to 0 and so goes to feedback; the extra passed below uses
            // ratingBar?.rating, which is null in that case.
            val countRating = ratingBar?.rating ?: 0f
            // High ratings go to the app store, the rest to feedback
            if (countRating > 4)
            {
                // The market scheme is resolved by whatever installed store app handles it, using
                // this app's package name.
                val uri = Uri.parse("market://details?id=$packageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    internalStartActivity(this@SourceMarkDialog, FeedBackActivity::class.java,
                        "ratingProgress" to ratingBar?.rating
                    )
                }
            } else {
                internalStartActivity(this@SourceMarkDialog,FeedBackActivity::class.java,
                    "ratingProgress" to ratingBar?.rating
                )
            }
        }
}
