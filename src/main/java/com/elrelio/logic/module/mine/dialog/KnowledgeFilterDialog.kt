/*
 * Builds a bottom-anchored dialog with a dimmed background that slides in from the bottom and
 * lists the caller's adapter in a recycler view. The close and last-custom buttons only dismiss
 * it. The save button dismisses it and then calls clickSave. The dialog is returned, not shown, so
 * the caller decides when to show it.
 */
package com.elrelio.logic.module.mine.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.dp
import com.elneren.common.ext.setHeight
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.CustomQuesSettingAdapter
import com.elrelio.logic.sys.ext.BottomSpaceItemDecoration

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ext.AnimatorStyle
import per.goweii.anylayer.ext.SimpleAnimatorCreator
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.setContentView
import per.goweii.anylayer.ktx.setGravity

fun Context.knowledgeFilterDialog(
    customAdapter: CustomQuesSettingAdapter,
    clickSave: () -> Unit
): DialogLayer {
    val dataBinder = AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_knowledge_filter)
        .setGravity(Gravity.BOTTOM)
        .backgroundDimDefault()
        .contentAnimator(SimpleAnimatorCreator(AnimatorStyle.BOTTOM))
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doOnClickToDismiss(R.id.tv_last_custom)
        .doOnClickToDismiss(R.id.btn_save) {
            clickSave()
        }
        .doBindData {
            // The save button is enabled every time data is bound.
            val btnCommit = contentView?.findViewById<TextView>(R.id.btn_save)
            btnCommit?.isEnabled = true

            contentView?.findViewById<RecyclerView>(R.id.rv_ques_setting_more)?.run {
                // Adds 20 dp of space below each item, with a vertical linear layout.
                addItemDecoration(BottomSpaceItemDecoration(20.dp))
                layoutManager = LinearLayoutManager(context)
                adapter = customAdapter
            }

            // The content height is set to 75% of screen height, so a 2000 px screen gives 1500.
            contentView?.setHeight((ScreenUtils.getScreenHeight() * 0.75).toInt())
        }
    return dataBinder
}
