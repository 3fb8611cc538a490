/*
 * A full message view that shows a message text and a button whose taps go to onBtnTap. The texts
 * are set and the listener wired on each attach, and the listener is cleared on detach.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elrelio.logic.R

class BtnMsgView(
        name: String,
        private val msgText: String,
        private val btnText: String
) : BaseFullMsgView(name) {

    override fun onCreateContentView(container: ViewGroup): View {
        return LayoutInflater.from(container.context).inflate(R.layout.layout_msg_view_btn, container, false)
    }

    override fun onAttach(parent: ViewGroup, child: View) {
        // Super runs first, so the frame, the content and the shared icons are in place before the
        // texts are set.
        super.onAttach(parent, child)
        getView<TextView>(R.id.tv_msg)?.text = msgText
        getView<TextView>(R.id.tv_btn)?.text = btnText
        getView<TextView>(R.id.tv_btn)?.setOnClickListener {
            onBtnTap?.invoke()
        }
    }

    override fun onDetach(child: View) {
        getView<TextView>(R.id.tv_btn)?.setOnClickListener(null)
        super.onDetach(child)
    }

    var onBtnTap: (() -> Unit)? = null
}
