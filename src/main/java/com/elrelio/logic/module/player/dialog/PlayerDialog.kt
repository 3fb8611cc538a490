/*
 * Base for the player's side dialogs. Each one slides in from the right edge, closes on an outside
 * touch, and tells PlayerDialogInterface when it shows and hides. Subclasses supply the layout,
 * build their views in initView, which runs whenever the dialog appears, and are opened through
 * display.
 */
package com.elrelio.logic.module.player.dialog

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

abstract class PlayerDialog(context: Context, @get:JvmName("implValue") val impl: PlayerDialogInterface) : DialogLayer(context),
    OnPlayerDialogTools {

    companion object {
        const val SELECTION_COURSE_STAGE = 1
        const val SELECTION_COURSE_CHAPTER = 2
        const val SELECTION_COURSE_PLAN = 3
        const val SELECTION_LOCAL = 4
    }

    abstract fun getLayoutId(): Int
    fun getImpl(): PlayerDialogInterface = impl
    abstract fun initView()

    override fun onCreate() {
        super.onCreate()
        // Registers this dialog with the host so the host can close it through onNeedDismiss.
        impl.setTools(this)
    }

    /**
     * The passed creator is ignored, and the right-side slide animators are always used.
     */
    override fun contentAnimator(contentAnimatorCreator: Layer.AnimatorCreator?): DialogLayer {
        return super.contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createRightInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createRightOutAnim(target)
            }
        })
    }

    override fun onAppear() {
        super.onAppear()
        initView()
    }

    override fun show() {
        // These settings are applied on every show, so the content layout and right gravity are in
        // place before super.show().
        cancelableOnTouchOutside(true)
        contentView(getLayoutId())
        gravity(Gravity.RIGHT)
        super.show()
    }

    override fun onShow() {
        super.onShow()
        impl.onDialogShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        impl.onDialogHide()
    }

    override fun onNeedDismiss() {
        dismiss()
    }

    /**
     * 展示进入此类弹窗
     */
    abstract fun display(any: Any? = null)
}
