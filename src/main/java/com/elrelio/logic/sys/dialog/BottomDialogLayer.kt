/*
 * Base class for dialogs that slide in from the bottom: subclasses supply the layout and fill it
 * in initView, which runs on every appear. show() applies dim, gravity, swipe dismissal and the
 * content view before the base show. The navigation bar color is swapped while the dialog is
 * attached and restored on detach.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

abstract class BottomDialogLayer(context: Context) : DialogLayer(context) {

    open var naviColorDefault = 0
    /**
     * Holds the window's navigation bar color from onAttach so onDetach can put it back.
     */
    private var naviLastTimeColor = 0

    abstract fun initView()
    abstract fun getLayoutId(): Int

    override fun onCreate() {
        super.onCreate()
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }
        })
    }

    override fun onAttach() {
        super.onAttach()
        activity.window?.run {
            naviLastTimeColor = navigationBarColor
            navigationBarColor = naviColorDefault
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity.window?.navigationBarColor = naviLastTimeColor
    }

    override fun onAppear() {
        super.onAppear()
        initView()
    }

    override fun show() {
        backgroundDimAmount(0.5f)
        cancelableOnTouchOutside(true)
        gravity(Gravity.BOTTOM)
        if (canSwipeDismiss()) {
            // 向下滑动关闭
            swipeDismiss(8)
        }
        contentView(getLayoutId())
        super.show()

        // A non-zero getHeight() forces the content height; the change is posted to the content
        // view's queue so it runs after show returns.
        if (getHeight() != 0) {
            getContentView()?.run {
                post {
                    layoutParams?.height = this@BottomDialogLayer.getHeight()
                    requestLayout()
                }
            }
        }
    }

    open fun canSwipeDismiss(): Boolean {
        return true
    }

    open fun getHeight(): Int {
        return 0
    }

}
