/*
 * A bottom dialog that shows one question's content as rich text and cannot be swiped away.
 * Callers set the text through setQues before the view is initialised, and initView puts it into
 * the rich text view. After the first layout pass, the dialog caps its own height at 80% of the
 * screen.
 */
package com.elrelio.logic.module.correct.dialog

import android.content.Context
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.BottomDialogLayer

//用来查看题目
class ViewQuesDialog(context: Context) : BottomDialogLayer(context) {

    var ques: String = ""

    override fun getLayoutId() = R.layout.dialog_view_ques

    override fun canSwipeDismiss() = false

    /**
     * A null question becomes an empty string. The method returns the dialog itself so the call
     * can be chained right after construction.
     */
    fun setQues(ques: String?): ViewQuesDialog {
        this.ques = ques ?: ""
        return this
    }

    override fun initView() {
        contentView?.let { view->
            view.findViewById<ImageView>(R.id.iv_close).click { dismiss() }
            view.findViewById<FlexibleRichTextView>(R.id.rich_text_view).let {
                it.setText(ques)
            }

            view.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener is removed first, so the height check runs only on the first
                    // layout. Later relayouts keep whatever height was set then.
                    view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    //如果视图的高度大于屏幕高度的80%，则限制高度
                    if (view.height > (ScreenUtils.getScreenHeight() * 0.8)) {
                        // The cast requires the content view's layout params to be
                        // FrameLayout.LayoutParams. For example, on a 2000px-tall screen a 1900px
                        // view is capped at 1600px.
                        val layoutParams =
                            view.layoutParams as FrameLayout.LayoutParams
                        layoutParams.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
                        view.layoutParams = layoutParams
                    }
                }
            })

        }
    }
}
