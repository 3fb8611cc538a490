/*
 * A chat input sheet pinned to the bottom of the screen, built on DialogLayer. On attach it lets
 * SoftInputHelper move the content with the keyboard, puts lastMsg back into the field and sends
 * every edit to onMsgChanged. The send button passes the text to onSend and then dismisses. The
 * keyboard is shown on appear and hidden on disappear, and closing it also dismisses the dialog.
 * Detach releases the helper.
 */
package com.elrelio.logic.module.roomkit.common

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.utils.SoftInputHelper
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer

class ICRMsgInputDialog(
    private val activity: Activity,
    private val onMsgChanged: (msg: String) -> Unit,
    private val onSend: (msg: String) -> Unit
) : DialogLayer(activity) {

    private var softInputHelper: SoftInputHelper? = null
    private var inputWatcher: TextWatcher? = null

    private val evInput: EditText by lazy { requireView(R.id.ev_input) }
    private val tvSend: TextView by lazy { requireView(R.id.tv_send) }
    private val inputLayout: LinearLayout by lazy { requireView(R.id.ict_input_layout) }
    /**
     * Copied into the input on every attach and only read here, so the caller must keep it current
     * to restore a draft.
     */
    var lastMsg: String? = ""

    init {
        contentView(R.layout.dialog_icr_chat_input)
        cancelableOnClickKeyBack(true)
        cancelableOnTouchOutside(true)
        gravity(Gravity.BOTTOM)
        // Both animators return null, so the dialog opens and closes with no animation.
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator? {
                return null
            }

            override fun createOutAnimator(target: View): Animator? {
                return null
            }
        })
        onShowListener(object : Layer.OnShowListener {
            override fun onShowing(layer: Layer) {
            }

            // Focus is requested only once the layer is fully shown.
            override fun onShown(layer: Layer) {
                evInput.isFocusable = true
                evInput.isFocusableInTouchMode = true
                evInput.requestFocus()
            }
        })
    }

    override fun onActivityConfigChanged(newConfig: Configuration) {
        super.onActivityConfigChanged(newConfig)
        // Any configuration change, such as a rotation, closes the dialog rather than relaying it
        // out.
        dismiss(false)
    }

    override fun onAttach() {
        super.onAttach()
        // A new helper is made on each attach and released in onDetach.
        softInputHelper = activity.let { activity ->
            SoftInputHelper.attach(activity).apply {
                move(viewHolder.getContentWrapper())
            }
        }
        evInput.maxLines = 2
        inputWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val msg = s?.toString() ?: ""
                onMsgChanged(msg)
                // The button tracks emptiness: "" disables it, and "a" enables it.
                tvSend.isEnabled = !s.isNullOrEmpty()
            }
        }
        evInput.addTextChangedListener(inputWatcher)
        tvSend.setOnClickListener {
            onSend(evInput.text.toString())
            dismiss()
        }
        // The watcher is added before this, so restoring lastMsg fires onMsgChanged and sets the
        // send button's state.
        evInput.setText(lastMsg)
        // Puts the cursor after the restored text, for example at 5 for "hello".
        evInput.setSelection(evInput.text?.length ?: 0)
        // Closing the soft keyboard closes the dialog as well
        softInputHelper?.listener(object : SoftInputHelper.OnSoftInputListener {
            override fun onOpen() {
            }

            override fun onClose() {
                dismiss()
            }
        })
        // Keeps the input row just above the keyboard as it opens and closes.
        softInputHelper?.follow(null, inputLayout)
    }

    override fun onAppear() {
        super.onAppear()
        showIM(inputLayout)
    }

    override fun onDetach() {
        super.onDetach()
        // Listeners are cleared before detaching, and the field is nulled so a later attach starts
        // fresh.
        softInputHelper?.clear()
        softInputHelper?.detach()
        softInputHelper = null
        inputWatcher?.let { evInput.removeTextChangedListener(it) }
        inputWatcher = null
    }

    override fun onDisappear() {
        super.onDisappear()
        hideIM(inputLayout)
    }

    private fun showIM(view: View) {
        val imm: InputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        imm.showSoftInput(view, 0)
    }

    private fun hideIM(view: View) {
        val imm: InputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token is null once the view has left its window.
        val windowToken: IBinder? = view.windowToken
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
