/*
 * A bottom-anchored dialog layer for typing a live-chat message, with a strip of quick-message
 * chips and a panel of bubble styles. Subclasses supply every view through the abstract getters.
 * onAttach wires listeners, loads the initial text and builds chips and style items from
 * fastMsgList and msgStyleList, so both lists must be filled before the layer attaches. On each
 * appearance, showType decides whether the style panel or the keyboard is shown, and
 * setMsgStyleSwitchView swaps between the two. Sending, quick-sending and the cart button all
 * dismiss the layer.
 */
package com.elrelio.logic.module.fastlive.dialog

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.utils.SoftInputHelper
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import com.elrelio.logic.module.fastlive.view.MsgStyleChooseView
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer

internal abstract class LiveMsgInputDialogImpl constructor(
    activity: Activity,
    private val msg: String?,
    private val onMsgChanged: ((String) -> Unit),
    private val onSend: ((String) -> Unit),
    private val onSendFast: ((String) -> Unit),
    private val onChangeStyle: ((Int) -> Unit),
    private val onShoppingCart: (() -> Unit)? = null,
    private val initShoppingCart: (() -> Pair<Boolean, Boolean>)? = null
) : DialogLayer(activity) {

    //showType 显示什么 1 样式选择 其他 键盘
    var showType: Int = 0

    /**
     * Evaluated once at construction, while showType is still 0, so this starts false. onAppear
     * recomputes it after the caller has set showType.
     */
    var msgStyleSwitchIsOpen = showType == LiveMsgInputDialog.SHOW_STYLE_TYPE_MSG_STYLE
    /**
     * Read only when onAttach builds the chips, so changes made after attach show up only on the
     * next attach.
     */
    var fastMsgList = arrayListOf<String>()
    var msgStyleList = arrayListOf<Int>()
    /**
     * The style code whose item is drawn checked when the style items are built.
     */
    var styleType = LiveMsgStyleType.LMS_NONE.type
    var softInputHelper: SoftInputHelper? = null

    override fun onCreate() {
        super.onCreate()

        //点击返回关闭
        cancelableOnClickKeyBack(true)
        //点击外部关闭
        cancelableOnTouchOutside(true)
        //默认弹到底部
        gravity(Gravity.BOTTOM)

        // Returning null from both creators makes the content appear and disappear without
        // animation.
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator? {
                return null
            }

            override fun createOutAnimator(target: View): Animator? {
                return null
            }
        })
    }

    abstract fun getShoppingCartLayout():RelativeLayout?

    abstract fun getMsgStyleSwitchView():ImageView
    abstract fun getMsgStyleLayout():FlexboxLayout
    abstract fun getQuickMsgLayout():HorizontalScrollView
    abstract fun getEditMsgView():EditText
    abstract fun getTextSendView():TextView
    abstract fun getInputLayout():LinearLayout

    override fun onActivityConfigChanged(newConfig: Configuration) {
        super.onActivityConfigChanged(newConfig)
        // Any configuration change, such as a rotation, dismisses the layer without animation.
        // Orientation-dependent choices (maxLines, icons, chip colours, cart visibility) are fixed
        // at attach and would otherwise go stale.
        dismiss(false)
    }

    override fun onAttach() {
        // The edit view's id is passed to the library's soft-input handling before the base attach
        // runs.
        compatSoftInput(true, getEditMsgView().id)
        super.onAttach()
        // Sends the current text, which may be empty, and then closes.
        getTextSendView().setOnClickListener {
            this.onSend(getEditMsgView().text.toString())
            dismiss()
        }
        // The field allows 2 lines in landscape and 3 in portrait.
        getEditMsgView().maxLines = if (getEditMsgView().isLandscape()) 2 else 3
        getEditMsgView().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                onMsgChanged(s?.toString() ?: "")
                // Every edit reports the text, with null reported as "", and the send button is
                // enabled only while the text is non-empty.
                getTextSendView().isEnabled = !(s == null || s.isEmpty())
            }
        })

        // The watcher is already registered, so this call fires it once. For example, a null msg
        // becomes "", onMsgChanged receives "" and the send button starts disabled.
        getEditMsgView().setText(msg ?: "")
        // Puts the caret after the last character.
        getEditMsgView().setSelection(getEditMsgView().text?.length ?: 0)

        // Tapping the field restores the focusability that opening the style panel removed, then
        // closes the panel, which brings the keyboard up.
        getEditMsgView().click {
            getEditMsgView().isFocusable = true
            getEditMsgView().isFocusableInTouchMode = true
            getEditMsgView().requestFocus()
            msgStyleSwitchIsOpen = false
            setMsgStyleSwitchView()
        }

        getShoppingCartLayout()?.click {
            dismiss()
            onShoppingCart?.invoke()
        }

        // This button only opens the panel. Tapping the edit field is the way back to the
        // keyboard.
        getMsgStyleSwitchView().click {
            if (!msgStyleSwitchIsOpen) {
                msgStyleSwitchIsOpen = true
                setMsgStyleSwitchView()
            }
        }
        // The pair is (showCart, showRemind). setShoppingCartState applies it only in portrait.
        val cartState = initShoppingCart?.invoke()
        cartState?.let {
            setShoppingCartState(cartState.first, cartState.second)
        }
        initMsgFastView()//快捷消息赋值

        initMsgStyleItem()
    }

    override fun onAppear() {
        super.onAppear()
        // showType 1 opens the style panel. Any other value shows the keyboard.
        msgStyleSwitchIsOpen = showType == LiveMsgInputDialog.SHOW_STYLE_TYPE_MSG_STYLE
        setMsgStyleSwitchView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDisappear() {
        super.onDisappear()

        // Hiding only needs a window token, so the input layout's token serves for the whole
        // dialog.
        hideIM(getInputLayout())
    }

    /**
     * The view is made focusable and given focus before showSoftInput, because the keyboard
     * attaches to a focused view.
     */
    private fun showIM(v: View) {
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        v.isFocusable = true
        v.isFocusableInTouchMode = true
        v.requestFocus()
        manager.showSoftInput(v, 0)

    }

    private fun hideIM(v: View) {
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(v.windowToken, 0)
    }


    /**
     * 竖屏时设置购物车和红点的显示，隐藏
     */
    private fun setShoppingCartState(showCart: Boolean, showReimnd: Boolean) {
        // In landscape the cart layout and its dot are left exactly as inflated.
        if (!activity.isLandscape()) {
            getShoppingCartLayout()?.visible(showCart)
            getShoppingCartLayout()?.findViewById<View>(R.id.iv_notifi_dot).visible(showReimnd)
        }
    }

    /**
     * 切换气泡消息样式选择区域 和 键盘弹起的 标识
     */
    internal fun setMsgStyleSwitchView() {
        getMsgStyleLayout().visible(msgStyleSwitchIsOpen)
        // Opening the panel also makes the edit field unfocusable, so a stray focus cannot bring
        // the keyboard back over the panel. The field's click handler undoes this.
        if (msgStyleSwitchIsOpen) {
            //打开样式选择时收起键盘
            getEditMsgView().isFocusable = false
            getEditMsgView().isFocusableInTouchMode = false

            hideIM(getEditMsgView())

            // Each state has its own icon for each orientation.
            if (activity.isLandscape()) {
                getMsgStyleSwitchView().setImageResource(R.drawable.icon_msg_style_open_land)
            } else {
                getMsgStyleSwitchView().setImageResource(R.drawable.icon_msg_style_open)
            }
        } else {
            if (activity.isLandscape()) {
                getMsgStyleSwitchView().setImageResource(R.drawable.icon_msg_style_close_land)
            } else {
                getMsgStyleSwitchView().setImageResource(R.drawable.icon_msg_style_close)

            }

            // Closing the panel gives the edit field focus and shows the keyboard on it.
            showIM(getEditMsgView())

        }
    }


    /*快捷消息处理*/
    private fun initMsgFastView() {
        // With no quick messages, the whole strip is hidden.
        if (fastMsgList.isNotEmpty()) {
            getQuickMsgLayout().visible(true)
            // Chips go into the scroll view's first child only when that child is a LinearLayout.
            // Its old chips are removed first, so a re-attach does not duplicate them.
            getQuickMsgLayout().getChildAt(0)?.let {
                if (it is LinearLayout) {
                    it.removeAllViews()
                    fastMsgList.forEach { s ->
                        it.addView(createMsgFastView(it.context, s))
                    }
                }
            }
            getQuickMsgLayout().overScrollMode = HorizontalScrollView.OVER_SCROLL_NEVER
            getQuickMsgLayout().isHorizontalScrollBarEnabled = false
            getQuickMsgLayout().scrollBarStyle = HorizontalScrollView.SCROLLBARS_OUTSIDE_OVERLAY
        } else {
            getQuickMsgLayout().visible(false)
        }
    }


    /*样式选择*/
    private fun initMsgStyleItem() {
        // The panel is cleared and rebuilt, giving one item per entry of msgStyleList in list
        // order.
        getMsgStyleLayout().context.let { context ->
            getMsgStyleLayout().removeAllViews()
            msgStyleList.forEach {
                LiveMsgStyleType.getStyle(it).let { t ->
                    getMsgStyleLayout().addView(createMsgStyleChooseView(t, context))
                }
            }
        }
    }

    private fun createMsgStyleChooseView(type: LiveMsgStyleType, context: Context): MsgStyleChooseView {
        val view = MsgStyleChooseView(type, context)
        view.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(8.getDp(), 0, 8.getDp(), 10.getDp())
        }
        // The initial check mark follows styleType.
        if (type.type == styleType) {
            view.onChecked()
        } else {
            view.onNormal()
        }

        // The click unchecks every MsgStyleChooseView in the panel and then checks this one, so
        // exactly one item is checked. The chosen code is then reported. The panel stays open.
        view.setOnClickListener {
            (0 until (getMsgStyleLayout().childCount)).forEach { index ->
                getMsgStyleLayout().getChildAt(index).let {
                    (it as? MsgStyleChooseView)?.onNormal()
                }
            }
            (it as? MsgStyleChooseView)?.onChecked()
            onChangeStyle.invoke(type.type)
        }
        return view
    }


    private fun createMsgFastView(context: Context, str: String): TextView {
        val view = TextView(context)
        // Orientation picks the chip colours: white text on a dark fill in landscape, dark text on
        // a light fill in portrait.
        val isLand = view.isLandscape()
        view.textSize = 14f
        view.setTextColor(
            if (isLand) {
                Color.WHITE
            } else {
                Color.parseColor("#FF4F5666")
            }
        )
        view.setPadding(
            12.getDp(),
            7.getDp(),
            12.getDp(),
            8.getDp()
        )
        view.text = str
        // Long quick messages stay on one line.
        view.setLines(1)
        view.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, 10.getDp(), 0)
        }
        // The background is a rounded shape with corner radius 15 and a 0.5 stroke, using colours
        // that match the orientation.
        val builder = ShapeBuilder()
        if (isLand) {
            builder.solid("#FF37353D")
            builder.stroke("#FF696F7B", 0.5f)
        } else {
            builder.solid("#FFF5F8FF")
            builder.stroke("#FFAAC6FC", 0.5f)
        }
        builder.corner(15f)
        view.background = builder.build()
        // A chip sends its own text through onSendFast and closes the layer. The edit field's text
        // is left unchanged.
        view.setOnClickListener {
            onSendFast.invoke(str)
            dismiss()
        }
        return view
    }
}
