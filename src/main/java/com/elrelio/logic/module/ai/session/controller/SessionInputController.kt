/*
 * Binds an input row's views to a SessionInputUiState and passes typing and send taps to an
 * optional Listener. The init block wires the watcher and click handler once, and render can then
 * be called repeatedly to apply each new state.
 */
package com.elrelio.logic.module.ai.session.controller

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.lihang.ShadowLayout

class SessionInputController(
    private val inputContainer: ShadowLayout,
    private val iconInput: ImageView,
    private val editText: EditText,
    private val sendButton: ImageView,
    private val listener: Listener? = null
) {
    interface Listener {
        fun onEditChanged(text: String)
        fun onClickSend(text: String)
    }

    init {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // While typing, send visibility follows text alone; render additionally hides send
                // whenever the state is disabled.
                sendButton.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                listener?.onEditChanged(s?.toString() ?: "")
            }
        })
        sendButton.setOnClickListener {
            // Sends the raw text, so an empty or blank string reaches the listener unchanged.
            listener?.onClickSend(editText.text?.toString() ?: "")
        }
    }

    fun render(state: SessionInputUiState) {
        editText.isEnabled = state.enabled
        inputContainer.isClickable = state.enabled
        editText.inputType = state.inputType
        editText.hint = state.hint
        // A null defaultText keeps what the user typed; setText also fires the watcher above, so
        // the listener is notified of the preset text.
        state.defaultText?.let { editText.setText(it) }
        // The icon stays visible once text exists, even when the state asks to hide it.
        iconInput.visibility =
            if (state.showInputIcon || editText.text.isNotEmpty()) View.VISIBLE else View.GONE
        sendButton.visibility =
            if (editText.text.isEmpty() || !state.enabled) View.GONE else View.VISIBLE
    }
}
