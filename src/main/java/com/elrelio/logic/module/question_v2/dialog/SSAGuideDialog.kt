/*
 * Shows a dimmed walkthrough of three guide images in a non-looping banner and passes control
 * onward through two callbacks. The back button closes it and runs onBackGuideCallBack without
 * recording anything. The skip button, and the start button on the last page, close it, record the
 * guide as seen through completedGuide, then run onNexStepCallBack. The back key cannot cancel it,
 * so one of these buttons has to close it.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.widget.NoLoopBanner
import com.youth.banner.loader.ImageLoaderInterface

import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.setCancelableOnClickKeyBack

class SSAGuideDialog(private val context: Context) : DialogLayer(context) {

    /**
     * Both callbacks default to no-ops, so callers set only the ones they need, before the dialog
     * is created.
     */
    var onBackGuideCallBack: () -> Unit = {}
    var onNexStepCallBack: () -> Unit = {}

    init {
        contentView(R.layout.dialog_ssa_guide)
        backgroundDimAmount(0.75f)
        setCancelableOnClickKeyBack(false)

    }

    override fun onCreate() {
        super.onCreate()
        getContentView()?.apply {
            // Dismisses without calling completedGuide, so the guide is not marked as used on this
            // path.
            click(findViewById<ImageView>(R.id.btn_back_guide)) {
                dismiss()
                onBackGuideCallBack()
            }
            click(findViewById<TextView>(R.id.btn_skip_guide)) {
                dismiss()
                completedGuide()
                onNexStepCallBack()
            }
            findViewById<NoLoopBanner>(R.id.ssa_ai_guide_banner)
                .setImageLoader(object : ImageLoaderInterface<View> {
                    // Each page's data is an Int drawable id from setImages, and any other value
                    // leaves the page untouched.
                    override fun displayImage(context: Context?, data: Any?, view: View?) {
                        (data as? Int)?.let { guideImage ->
                            view?.findViewById<ImageView>(R.id.image)?.setImageResource(guideImage)
                            view?.findViewById<TextView>(R.id.btn_start)?.apply {
                                // The start button is visible only on the third image, so
                                // finishing means paging to the end or tapping skip.
                                visibility =
                                    if (guideImage == R.drawable.ssa_ai_doctor_guide_step3) View.VISIBLE else View.GONE
                                click(this) {
                                    this@SSAGuideDialog.dismiss()
                                    this@SSAGuideDialog.completedGuide()
                                    onNexStepCallBack()
                                }
                            }
                        }
                    }

                    override fun createImageView(context: Context): View {
                        val layoutInflater = LayoutInflater.from(context)
                        return layoutInflater.inflate(R.layout.item_ssa_ai_guide_banner,
                            null,
                            false)
                    }
                }).setImages(
                    arrayListOf(
                        R.drawable.ssa_ai_doctor_guide_step1,
                        R.drawable.ssa_ai_doctor_guide_step2,
                        R.drawable.ssa_ai_doctor_guide_step3)
                ).start()
        }
    }

    /**
     * Marks the guide as used; both completion paths call it after dismiss and before
     * onNexStepCallBack.
     */
    internal fun completedGuide() {
        FirstGuide.SSAGuideV2.setUsed()
    }
}
