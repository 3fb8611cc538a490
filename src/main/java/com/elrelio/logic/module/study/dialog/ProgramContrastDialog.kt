/*
 * Builds a bottom-anchored AnyLayer dialog that slides up over a dimmed backdrop and closes when
 * the close icon is tapped. On binding, it fills the content with the subject name and a remotely
 * loaded image, shown over a gradient card.
 */
package com.elrelio.logic.module.study.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.ext.AnimatorStyle
import per.goweii.anylayer.ext.SimpleAnimatorCreator
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.setContentView
import per.goweii.anylayer.ktx.setGravity

/**
 * 底部弹窗：展示科目名称与对比图片
 */
fun Context.programContrastDialog(url : String,subjectName :String) =
    AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_program_contrast)
        .setGravity(Gravity.BOTTOM)
        .backgroundDimDefault()
        .contentAnimator(SimpleAnimatorCreator(AnimatorStyle.BOTTOM))
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doBindData {
            // Binding is skipped entirely while the layer has no content view, so nothing below
            // runs in that case.
            contentView?.run {
                val viewBg = findViewById<View>(R.id.view_bg)
                // The card background is built in code, with rounded corners of 12 and a
                // top-to-bottom gradient between the two given colors, replacing whatever the
                // layout set on view_bg.
                val shapeBg = ShapeBuilder().apply {
                    corner(12f, 12f)
                    gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#D2E0FF", "#FFFFFF")
                }.build()
                viewBg.background = shapeBg

                findViewById<TextView>(R.id.tv_subject_name).text = subjectName
                findViewById<ImageView>(R.id.img).loadImage(url)
            }
        }
