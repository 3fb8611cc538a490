/*
 * Test helper of the AI Q&A part: opens the AI chat from its route, types and sends a message as the
 * user does, and reads the messages the chat shows (the list adapter's data).
 */
package com.elrelio.logic.module.ai

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AIMarkDownContent
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAdapter
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.study.StudyTestKit

object AITestKit {

    /** Opens the AI chat by its route (sourceType 0 free chat, 4 school selection …) and waits for its session. */
    fun openChat(driver: AppDriver, query: String = "sourceType=0"): SessionShellActivity {
        val before = driver.top
        StudyTestKit.route(driver, "${StudyTestKit.WEB}/ai_qa_home?$query")
        check(driver.waitFor { driver.top is SessionShellActivity && driver.top !== before }) { "chat not shown; top is ${driver.top}" }
        val shell = driver.top as SessionShellActivity
        check(driver.waitFor { (shell.presenter?.sessionId ?: 0) > 0 }) { "no session" }
        return shell
    }

    /** Types [text] into the chat's input and taps send. */
    fun send(driver: AppDriver, chat: SessionShellActivity, text: String) {
        val input = chat.findViewById<EditText>(R.id.et_session_text)
        check(driver.waitFor { input.isEnabled }) { "the input stays locked" }
        driver.tap(input)
        input.setText(text)
        val send = chat.findViewById<View>(R.id.iv_session_send)
        check(driver.waitFor { send.isShown }) { "no send button" }
        driver.tap(send)
    }

    fun messages(shell: SessionShellActivity): List<AISessionMsg> =
        (shell.findViewById<RecyclerView>(R.id.rv_session_messages).adapter as SessionMessageAdapter).data.filterIsInstance<AISessionMsg>()

    /** The AI's markdown replies. */
    fun answers(shell: SessionShellActivity): List<String> =
        messages(shell).filter { !it.selfMsg }.mapNotNull { (it.content as? AIMarkDownContent)?.content }

    /** The list row of the chat that shows [text] (scrolled to), or null. */
    fun row(driver: AppDriver, chat: SessionShellActivity, text: String): View? =
        StudyTestKit.rowWith(driver, chat.findViewById(R.id.rv_session_messages), text)

    /** The shown view with exactly [text] on the chat's window. */
    fun textView(chat: SessionShellActivity, text: String): View? =
        StudyTestKit.find(chat.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
}
