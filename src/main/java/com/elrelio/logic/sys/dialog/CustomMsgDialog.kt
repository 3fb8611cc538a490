/*
 * Generic centred message dialog. init inflates the given layout, dims the background, blocks
 * dismissal by outside touch and fades the content in and out. Setters only store values, and
 * onAppear applies them to the views each time the dialog appears. It shows either a left/right
 * button row or, after setSingleAction(), a single action button. Every button dismisses before
 * running its optional callback, and the close icon only dismisses.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R

import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * 通用提示弹窗
 */
class CustomMsgDialog(context: Context, val layoutId: Int = R.layout.dialog_custom_msg_default) : DialogLayer(context) {

    /**
     * Each text has a string form and a resource-id form, and an id of 0 means unset. When both
     * are given the string wins, because onAppear applies it after the id.
     */
    private var titleText: String? = null
    private var titleTextId: Int = 0

    private var leftText: String? = null
    private var leftTextId: Int = 0

    private var rightText: String? = null
    private var rightTextId: Int = 0

    private var singleText: String? = null
    private var singleTextId: Int = 0

    /**
     * Both side buttons start visible, and the gap view between them depends on both flags.
     */
    private var visibleLeft = true

    private var visibleRight = true

    /**
     * When false, the two-button row is shown and tv_action is hidden.
     */
    private var singleAction = false

    /**
     * Callbacks may stay null, and the button then just dismisses.
     */
    private var onLeftAction: (() -> Unit)? = null

    private var onRightAction: (() -> Unit)? = null

    private var onAction: (() -> Unit)? = null


    init {
        // The layout must contain every view that onAppear fetches with requireView, including
        // when a custom layoutId is passed.
        contentView(layoutId)
        backgroundDimDefault()
        // Only the buttons and the close icon can close the dialog.
        outsideTouchedToDismiss(false)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaOutAnim(target)
            }

        })
    }

    /**
     * Runs on every appearance, so changed setter values show the next time. For example,
     * setTitleText(R.string.x) followed by setTitleText("Hi") shows "Hi".
     */
    override fun onAppear() {
        super.onAppear()
        val tvTitle = requireView<TextView>(R.id.tv_title)
        if (titleTextId != 0) {
            tvTitle.text = tvTitle.context.getString(titleTextId)
        }
        if (titleText != null) {
            tvTitle.text = titleText
        }
        //控制底部布局按钮是否为两个
        requireView<LinearLayout>(R.id.layout_btn).visible(!singleAction)

        val tvLeft = requireView<TextView>(R.id.tv_left)
        if (leftTextId != 0) {
            tvLeft.text = tvLeft.context.getString(leftTextId)
        }
        if (leftText != null) {
            tvLeft.text = leftText
        }
        tvLeft.click {
            dismiss()
            onLeftAction?.invoke()
        }
        //可见
        tvLeft.visible(visibleLeft)

        val tvRight = requireView<TextView>(R.id.tv_right)
        if (rightTextId != 0) {
            tvRight.text = tvRight.context.getString(rightTextId)
        }
        if (rightText != null) {
            tvRight.text = rightText
        }
        tvRight.click {
            dismiss()
            onRightAction?.invoke()
        }
        //可见
        tvRight.visible(visibleRight)

        // For example, setVisibleRight(false) hides the right button and the gap, leaving the left
        // button alone in the row.
        val btnGap = requireView<View>(R.id.btn_gap)
        //如果都可见才显示间隔View
        if (visibleLeft && visibleRight) {
            btnGap.visible()
        } else {
            btnGap.gone()
        }


        val tvAction = requireView<TextView>(R.id.tv_action)
        // Its text and click handler are set even when it is hidden. In single mode the left/right
        // visibility flags still apply, but their parent row is hidden.
        tvAction.visible(singleAction)
        if (singleTextId != 0) {
            tvAction.text = tvAction.context.getString(singleTextId)
        }
        if (singleText != null) {
            tvAction.text = singleText
        }
        tvAction.click {
            dismiss()
            onAction?.invoke()
        }

        //关闭按钮
        val ivClose = requireView<ImageView>(com.misalix.router.R.id.iv_close)
        ivClose.click {
            dismiss()
        }
    }


    /**
     * Setters return this for chaining and take effect at the next onAppear.
     */
    fun setLeftText(strId: Int): CustomMsgDialog {
        this.leftTextId = strId
        return this
    }

    fun setRightText(strId: Int): CustomMsgDialog {
        this.rightTextId = strId
        return this
    }

    fun setTitleText(strId: Int): CustomMsgDialog {
        this.titleTextId = strId
        return this
    }

    fun setLeftText(str: String): CustomMsgDialog {
        this.leftText = str
        return this
    }

    fun setRightText(str: String): CustomMsgDialog {
        this.rightText = str
        return this
    }

    fun setTitleText(str: String): CustomMsgDialog {
        this.titleText = str
        return this
    }

    fun setSingleText(str: String): CustomMsgDialog {
        this.singleText = str
        return this
    }

    fun setSingleText(strId: Int): CustomMsgDialog {
        this.singleTextId = strId
        return this
    }
    fun setLeftAction(action: () -> Unit): CustomMsgDialog {
        this.onLeftAction = action
        return this
    }

    /**
     * Stores the callback for the right button.
     */
    fun seRightAction(action: () -> Unit): CustomMsgDialog {
        this.onRightAction = action
        return this
    }


    fun setSingleAction(action: () -> Unit): CustomMsgDialog {
        this.onAction = action
        return this
    }

    fun setVisibleLeft(flag: Boolean): CustomMsgDialog {
        this.visibleLeft = flag
        return this
    }

    fun setVisibleRight(flag: Boolean): CustomMsgDialog {
        this.visibleRight = flag
        return this
    }

    /**
     * No shown setter turns this flag back off, so the dialog stays in single-button mode.
     */
    fun setSingleAction(): CustomMsgDialog {
        singleAction = true
        return this
    }


}
