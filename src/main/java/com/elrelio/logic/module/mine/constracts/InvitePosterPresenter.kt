/*
 * Builds an invite poster bitmap and hands it to provideCapturePoster, by one of two asynchronous
 * routes. One route inflates a poster layout and fills in the QR code, name and tip. It waits for
 * Glide to load the poster image, then draws the view into a bitmap. The other route paints
 * everything on a canvas: the loaded image on top, then a strip below it holding the QR code, name
 * and tip, all sized from the image width.
 */
package com.elrelio.logic.module.mine.constracts

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.util.CommonUtils
import com.elrelio.QrcodeUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.printErrorLog

class InvitePosterPresenter(view: InvitePosterView) :
    BaseRCPresenter<InvitePosterView>(view) {

    /**
     * Draws the view into an RGB_565 bitmap of its size. A view that has not been laid out has
     * zero width or height, which makes createBitmap throw; the catch then returns null.
     */
    fun capturePoster(view: View): Bitmap? {
        try {
            val bmp = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bmp)
            view.draw(canvas)
            return bmp
        } catch (e: Exception) {
            e.printErrorLog()
        }
        return null
    }

    /**
     * Nothing is returned here; the bitmap reaches the view through provideCapturePoster, and only
     * after the poster image has loaded.
     */
    fun capturePoster(activity: Activity,
                      urlPoster:String,urlQrcode:String,tip:String){
        try{
            val decorView = activity.window.decorView as ViewGroup

            val posterView = LayoutInflater.from(activity).inflate(
                R.layout.layout_invate_poster_capture,
                decorView,false)
            // Zero alpha keeps the poster hidden while it sits in the window for layout.
            posterView.alpha = 0f

            //先绑定二维码、用户名和提示语
            bindDataToPoster(
                posterView.findViewById(R.id.iv_invite_poster),
                null,
                posterView.findViewById(R.id.iv_invite_qrcode),
                urlQrcode,
                posterView.findViewById(R.id.tv_invite_username),
                posterView.findViewById(R.id.tv_invite_tip),
                tip,
                null)

            //等待二维码显示出来
            posterView.post {
                // The second pass adds the poster URL and a capture callback, so the capture waits
                // until Glide has set the image.
                bindDataToPoster(
                    posterView.findViewById(R.id.iv_invite_poster),
                    urlPoster,
                    posterView.findViewById(R.id.iv_invite_qrcode),
                    urlQrcode,
                    posterView.findViewById(R.id.tv_invite_username),
                    posterView.findViewById(R.id.tv_invite_tip),
                    tip,
                    Runnable {
                        // Capturing before removeView means the view still has its laid-out size.
                        val bmp = capturePoster(posterView)
                        decorView.removeView(posterView)
                        viewNotify {
                            provideCapturePoster(bmp)
                        }
                    })
            }
            // The view is added after post is called, so the queued block runs once it is
            // attached. Index 0 places it beneath the existing decor content.
            decorView.addView(posterView,0)
        }catch (e:Exception){
            e.printErrorLog()
        }
    }

    /**
     * Text and QR code are set at once. The image follows only for a non-empty urlPoster, once
     * Glide delivers; the callback runs then, on a failed load, or at once for a null or empty URL.
     */
    fun bindDataToPoster(ivPoster:ImageView, urlPoster:String?,
                         ivQrcode:ImageView, urlQrcode:String,
                         tvUserName:TextView, tvTip:TextView,
                         tip:String, callback: Runnable?){
        tvUserName.text = getUserName()
        tvTip.text = tip
        qrcodeToBmp(urlQrcode)?.also { bmp ->
            ivQrcode.setImageBitmap(bmp)
        }
        if(!TextUtils.isEmpty(urlPoster)){
            Glide.with(ivPoster.context)
                .asBitmap().load(urlPoster)
                .into(object :SimpleTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?) {
                        ivPoster.setImageBitmap(resource)
                        callback?.run()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        callback?.run()
                    }
                })
        }else{
            callback?.run()
        }
    }

    /**
     * Passes a fixed size of 120; a null result is skipped by callers.
     */
    fun qrcodeToBmp(qrcode:String): Bitmap? =
        QrcodeUtils.createQRCode(qrcode, 120)

    /**
     * Every size derives from the image width. For a 1000×1000 image: pH is 1379 and the QR code
     * is 151. The strip is 379 high, so qcWhiteMargin is (379−151)/2 = 114. qcTop is 1379−114−151
     * = 1114, so the code sits 114 from the left and bottom edges.
     */
    fun drawPoster(context:Context,
                   urlPoster:String,urlQrcode:String,
                   name:String,tip:String){
        Glide.with(context)
            .asBitmap()
            .load(urlPoster)
            .into(object :SimpleTarget<Bitmap>(){

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?) {
                    //获取原图宽度，按照宽高比1：1.3793104 设计海报
                    val pW = resource.width
                    val pWf = pW.toFloat()
                    val pH = (pWf * 1.3793104f).toInt()

                    //===准备好二维码bitmap
                    val qrcodeBmp =
                        QrcodeUtils.createQRCode(urlQrcode,
                            (pWf * 0.15172414f).toInt())
                    // Without a QR bitmap nothing is drawn and the view is not notified.
                    if (qrcodeBmp==null) return

                    val albumWithBottom = Bitmap.createBitmap(pW,
                        pH,
                        Bitmap.Config.RGB_565)
                    val canvas = Canvas(albumWithBottom)
                    val paint = Paint()

                    //===画原图
                    canvas.drawBitmap(resource, 0f, 0f, paint)
                    //===画海报底部背景
                    paint.color = ContextCompat.getColor(context,
                        R.color.colorPosterBottomTip)
                    canvas.drawRect(0f, resource.height.toFloat(),
                        pWf, pH.toFloat(), paint)

                    //===画二维码
                    val qcWhiteMargin =
                        (pH - resource.height - qrcodeBmp.height) / 2f
                    val qcTop = pH
                        .minus(qcWhiteMargin)
                        .minus(qrcodeBmp.height)
                    canvas.drawBitmap(qrcodeBmp,qcWhiteMargin,qcTop,paint)

                    //===画用户名
                    paint.color = ContextCompat.getColor(context,
                        R.color.colorLabelBlack)
                    paint.textSize = 0.04137931f * pWf
                    var metrics = paint.fontMetrics
                    // Text starts at the QR width plus two margins, 379 in the example. Offsetting
                    // by −metrics.top aligns the glyph tops just under the code's top.
                    canvas.drawText(
                        name,
                        qrcodeBmp.width + qcWhiteMargin  * 2f,
                        -metrics.top + qcTop + 0.018390805f * pWf, //与二维码顶部留出间距
                        paint)

                    //===画提示语
                    paint.textSize = 0.03448276f * pWf
                    metrics = paint.fontMetrics
                    // Subtracting metrics.bottom lifts the tip so its lowest glyphs sit just above
                    // the code's bottom edge.
                    canvas.drawText(
                        tip,
                        qrcodeBmp.width + qcWhiteMargin * 2f,
                        qcTop + qrcodeBmp.height - metrics.bottom - 0.0057471264f * pWf, //与二维码底部留出间距
                        paint)

                    //===画右下角的色块
                    paint.color = ContextCompat.getColor(context,
                        R.color.colorPosterBottomTip)
                    // Repaints the strip colour over the last margin width, 886 to 1000 in the
                    // example, covering any text reaching there.
                    canvas.drawRect(pWf-qcWhiteMargin, resource.height.toFloat(),
                        pWf, pH.toFloat(), paint)

                    viewNotify {
                        provideCapturePoster(albumWithBottom)
                    }
                }
            })
    }

    /**
     * 获取用户nickname,如果为空，则展示格式化后的手机号
     */
    fun getUserName():String?{
        val uProfile = UserController
            .loadUserProfile()
            .profile

        return if(TextUtils.isEmpty(uProfile.nickname)) {
            CommonUtils.formatPhoneNum(uProfile.mobile)
        }else{
            uProfile.nickname
        }
    }
}
