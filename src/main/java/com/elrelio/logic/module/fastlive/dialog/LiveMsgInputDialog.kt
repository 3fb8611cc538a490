/*
 * Wraps the live-room message input dialog and picks a landscape or portrait layout from the
 * activity's orientation. It forwards every callback to the chosen LiveMsgInputDialogImpl. The two
 * anonymous subclasses differ only in the layout they inflate, which views they resolve by id, and
 * whether a shopping cart entry exists. Callers configure the dialog in a chain with
 * setFastMsgList, setMsgStyleList and doOnDismiss, which write into the impl's shared lists and
 * fields, and then call show last.
 */
package com.elrelio.logic.module.fastlive.dialog

import android.app.Activity
import com.elneren.common.ext.isLandscape
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.setContentView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout

class LiveMsgInputDialog(
    activity: Activity,
    private val msg: String?,
    private val onMsgChanged: (msg: String) -> Unit,
    private val onSend: (msg: String) -> Unit,
    private val onSendQuick: (msg: String) -> Unit,
    private val onChangeStyle: (styleType: Int) -> Unit,
    private val onShoppingCart: (() -> Unit)? = null,
    private val initShoppingCart: (() -> Pair<Boolean, Boolean> )? = null
) {

    /**
     * Values for the showType passed to show: 0 opens the keyboard and 1 opens the style picker.
     */
    companion object{
        const val SHOW_STYLE_TYPE_KEYBOARD = 0 //展示键盘
        const val SHOW_STYLE_TYPE_MSG_STYLE = 1 //展示样式选择
    }

    /**
     * Chosen once when the wrapper is constructed, so a later rotation keeps the layout picked
     * here.
     */
    private val dialogImpl = if (activity.isLandscape()) {
        object : LiveMsgInputDialogImpl(
            activity, msg, onMsgChanged, onSend, onSendQuick, onChangeStyle, onShoppingCart, initShoppingCart
        ) {
            // The landscape layout has no shopping cart entry
            override fun getShoppingCartLayout(): RelativeLayout? = null

            /**
             * Looked up on each access, after the init block below has set the content view.
             */
            override fun getInputLayout(): LinearLayout = requireView<LinearLayout>(R.id.input_layout1)

            override fun getMsgStyleLayout(): FlexboxLayout = requireView<FlexboxLayout>(R.id.box_msg_style)

            override fun getEditMsgView(): EditText = requireView<EditText>(R.id.dialog_live_msg_input_et_msg)

            override fun getTextSendView(): TextView = requireView<TextView>(R.id.dialog_live_msg_input_tv_send)

            override fun getQuickMsgLayout(): HorizontalScrollView = requireView<HorizontalScrollView>(R.id.box_fixed_msg)

            override fun getMsgStyleSwitchView(): ImageView = requireView<ImageView>(R.id.btn_msg_style_switch)

            init {
                setContentView(R.layout.dialog_live_msg_input_landscape)
            }
        }
    } else {
        object : LiveMsgInputDialogImpl(activity, msg, onMsgChanged, onSend, onSendQuick, onChangeStyle, onShoppingCart, initShoppingCart) {

            override fun getEditMsgView(): EditText = requireView<EditText>(R.id.dialog_live_msg_input_et_msg)

            override fun getTextSendView(): TextView = requireView<TextView>(R.id.dialog_live_msg_input_tv_send)

            /**
             * Unlike the landscape subclass, this one returns a real view, so shopping cart
             * handling in the impl can find it.
             */
            override fun getShoppingCartLayout(): RelativeLayout = requireView<RelativeLayout>(R.id.btn_shopping_cart)

            override fun getInputLayout(): LinearLayout = requireView<LinearLayout>(R.id.input_layout1)

            override fun getMsgStyleLayout(): FlexboxLayout = requireView<FlexboxLayout>(R.id.box_msg_style)

            override fun getQuickMsgLayout(): HorizontalScrollView = requireView<HorizontalScrollView>(R.id.box_fixed_msg)

            override fun getMsgStyleSwitchView(): ImageView = requireView<ImageView>(R.id.btn_msg_style_switch)

            init {
                setContentView(R.layout.dialog_live_msg_input)
            }
        }
    }

    /**
     * A null list keeps the previous quick messages, while a non-null list replaces them. An empty
     * list clears them.
     */
    fun setFastMsgList(list: List<String>?): LiveMsgInputDialog {
        list?.let {
            dialogImpl.fastMsgList.clear()
            dialogImpl.fastMsgList.addAll(list)
        }
        return this
    }

    /**
     * The type is applied only together with a non-null list, and a null type falls back to
     * LMS_NONE.
     */
    fun setMsgStyleList(type: Int?, list: List<Int>?): LiveMsgInputDialog {
        list?.let {
            dialogImpl.styleType = type ?: LiveMsgStyleType.LMS_NONE.type
            dialogImpl.msgStyleList.clear()
            dialogImpl.msgStyleList.addAll(list)
        }
        return this
    }

    /**
     * Returns this, so the call can sit in the same chain as the setters.
     */
    fun doOnDismiss(onDismiss: () -> Unit): LiveMsgInputDialog {
        dialogImpl.doOnDismiss {
            onDismiss()
        }
        return this
    }

    fun show(showType: Int) {
        // Stored before show() is called, so the requested panel is already set when the dialog
        // opens.
        dialogImpl.showType = showType
        dialogImpl.show()
    }

}
