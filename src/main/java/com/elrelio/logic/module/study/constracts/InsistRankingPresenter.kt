/*
 * Requests the user's study-ranking share data, renders it into an offscreen share layout and
 * hands the resulting bitmap to the view. share() starts the request, and its success callback
 * runs captureAndShare. That method loads the circular avatar, then the QR code, and only inside
 * the second callback binds and captures the layout. Both loaders always call back, on failure
 * too, so the chain always reaches the capture step. All text is built from the response fields
 * plus string and dimension resources of the current mvpActivity.
 */
package com.elrelio.logic.module.study.constracts

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.utils.LayoutCapture
import com.elrelio.service_lib.api.bean.InsistRankingShare
import com.elrelio.service_lib.client.ApiClient

class InsistRankingPresenter(view: InsistRankingView) : BaseRCPresenter<InsistRankingView>(view) {

    /**
     * Returns null without starting a request when no activity is attached. Otherwise it returns
     * the requester, shows progress while loading, and on failure toasts the server message or an
     * empty string when the message is null.
     */
    fun share(): HttpRequest.Requester<InsistRankingShare>? {
        mvpActivity ?: return null

        return this.request(
            { ApiClient.retrofit().insistRankingShare() },
            { captureAndShare(it.data) },
            { viewNotify { toastShort(it.message ?: "") } },
            loading = true
        )
    }

    // Loads the avatar and the QR code, then renders the share layout into a bitmap for the view.
    private fun captureAndShare(data: InsistRankingShare) {
        // Read again here because the response arrives later and the activity may have gone by
        // then, in which case nothing is rendered.
        val activity = mvpActivity ?: return

        // Fills every text field of the inflated share layout from data. It runs only inside
        // LayoutCapture's bind, after both images have finished loading.
        fun binder(view: View) {
            view.findViewById<TextView>(R.id.tv_nick_name).text =
                UserController.loadUserProfile().profile.nickname
            view.findViewById<TextView>(R.id.tv_package_name).text =
                activity.getString(R.string.insist_ranking_share_package_name)
                    .format(data.packageName)
            // Two spans are built: the hour value large, extra-bold and in the primary colour,
            // then a space and the hour unit small in the prompt colour. For example, a
            // timeLongName of "3.5" shows as a large 3.5 followed by a small unit label.
            view.findViewById<TextView>(R.id.tv_yesterday_time).text = SpanUtils()
                .append(data.yesterday.timeLongName)
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeCoupon1).toInt()
                )
                .setTypeface(activity.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setForegroundColor(activity.color(R.color.mba_primary_text_color))
                .append(" ")
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeTiny).toInt()
                )
                .append(activity.getString(R.string.com_hour))
                .setForegroundColor(activity.color(R.color.mba_prompt_text_color))
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeTiny).toInt()
                )
                .create()

            view.findViewById<TextView>(R.id.tv_yesterday_term_ranking).apply {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                // Only ranks above zero are shown as numbers, so 7 prints "7" while 0 or a
                // negative value prints the no-ranking text. The same rule applies to the other
                // five rank fields below.
                text = if (data.yesterday.packageRank > 0) {
                    "${data.yesterday.packageRank}"
                } else {
                    activity.getString(R.string.insist_ranking_no_ranking)
                }
            }

            view.findViewById<TextView>(R.id.tv_yesterday_class_ranking).apply {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                text = if (data.yesterday.classRank > 0) {
                    "${data.yesterday.classRank}"
                } else {
                    activity.getString(R.string.insist_ranking_no_ranking)
                }
            }

            view.findViewById<TextView>(R.id.tv_last_week_time).text = SpanUtils()
                .append(data.lastWeek.timeLongName)
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeCoupon1).toInt()
                )
                .setTypeface(activity.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setForegroundColor(activity.color(R.color.mba_primary_text_color))
                .append(" ")
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeTiny).toInt()
                )
                .append(activity.getString(R.string.com_hour))
                .setForegroundColor(activity.color(R.color.mba_prompt_text_color))
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeTiny).toInt()
                )
                .create()

            view.findViewById<TextView>(R.id.tv_last_week_term_ranking).apply {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                text = if (data.lastWeek.packageRank > 0) {
                    "${data.lastWeek.packageRank}"
                } else {
                    activity.getString(R.string.insist_ranking_no_ranking)
                }
            }

            view.findViewById<TextView>(R.id.tv_last_week_class_ranking).apply {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                text = if (data.lastWeek.classRank > 0) {
                    "${data.lastWeek.classRank}"
                } else {
                    activity.getString(R.string.insist_ranking_no_ranking)
                }
            }

            // Shows finished tasks large and the total small with the day unit. For example,
            // taskNumFinish 12 and taskNumAll 30 give a large "12" followed by " /30" and the day
            // string.
            view.findViewById<TextView>(R.id.tv_finish_days).text = SpanUtils()
                .append("${data.studyProgress.taskNumFinish}")
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeCoupon1).toInt()
                )
                .setTypeface(activity.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setForegroundColor(activity.color(R.color.mba_primary_text_color))
                .append(" /${data.studyProgress.taskNumAll}${activity.getString(R.string.com_day)}")
                .setForegroundColor(activity.color(R.color.mba_prompt_text_color))
                .setFontSize(
                    activity.resources.getDimension(R.dimen.textSizeTiny).toInt()
                )
                .create()

            view.findViewById<TextView>(R.id.tv_finish_days_term_ranking).apply {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                text = if (data.studyProgress.packageRank > 0) {
                    "${data.studyProgress.packageRank}"
                } else {
                    activity.getString(R.string.insist_ranking_no_ranking)
                }
            }

            view.findViewById<TextView>(R.id.tv_finish_days_class_ranking).apply {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                text = if (data.studyProgress.classRank > 0) {
                    "${data.studyProgress.classRank}"
                } else {
                    activity.getString(R.string.insist_ranking_no_ranking)
                }
            }
        }

        // The avatar and the QR code load one after the other, and the capture happens only after
        // both callbacks have fired. The bitmap therefore never holds half-loaded images.
        loadAvatar(
            activity, UserController.loadUserProfile().profile.avatar
        ) { avatar ->

            loadQrCode(activity, data.routeUrl) { qrcode ->
                val bitmap = LayoutCapture.with(
                    activity, R.layout.layout_insist_ranking_share
                ).bind { v ->
                    binder(v)
                    // A null avatar, after a failed load, leaves whatever image the layout itself
                    // defines in iv_avatar.
                    avatar?.let {
                        v.findViewById<ImageView>(R.id.iv_avatar).setImageDrawable(it)
                    }
                    // loadQrCode substitutes a bundled drawable on failure, so this is null only
                    // if that resource lookup returns null.
                    qrcode?.let {
                        v.findViewById<ImageView>(R.id.iv_qrcode).setImageDrawable(it)
                    }
                }.capture()
                // If capture yields no bitmap, the view is never notified and no share image
                // appears.
                bitmap?.let { viewNotify { provideShareImg(it) } }
            }
        }
    }


    /**
     * Loads the avatar cropped to a circle with GlideCircleTransform and reports the result
     * exactly once, either the drawable or null, so the caller's chain always continues.
     */
    private fun loadAvatar(activity: Activity, url: String?, callback: (Drawable?) -> Unit) {
        Glide.with(activity)
            .load(url).apply(
                RequestOptions()
                    .transform(GlideCircleTransform())
            )
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    callback(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Keeps the base target's failure handling before the caller is told the load
                    // failed.
                    super.onLoadFailed(errorDrawable)
                    callback(null)
                }

            })
    }

    /**
     * Loads the QR image from the route URL with default request options. Unlike the avatar
     * loader, a failure falls back to a bundled placeholder instead of null.
     */
    private fun loadQrCode(activity: Activity, url: String, callback: (Drawable?) -> Unit) {
        Glide.with(activity)
            .load(url)
            .apply(RequestOptions())
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    callback(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // The fallback means a share image is still produced when the QR URL cannot be
                    // loaded.
                    callback(activity.getDrawable(R.drawable.img_share_qrcode))
                }

            })
    }
}
