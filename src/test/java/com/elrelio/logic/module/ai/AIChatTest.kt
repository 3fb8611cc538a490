/*
 * The AI Q&A chat: a typed question answered (the reply arrives as a message from the AI account
 * over IM and is then loaded from the server), a photographed question read and answered once
 * confirmed, and a past chat reopened from the history.
 */
package com.elrelio.logic.module.ai

import com.elrelio.apistub.ApiStub
import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAction
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.ai.ui.SessionHistoryActivity
import com.elrelio.logic.module.study.StudyTestKit
import com.elrelio.logic.module.study.StudyTestKit.await
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AIChatTest {

    @Test
    fun typedQuestionIsAnsweredAndThePastChatReopensFromHistory() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = AITestKit.openChat(driver)
        chat.presenter!!.handleIntent(SessionBusinessIntent.SendMsg("充分条件和必要条件怎么区分？", null, null, null))
        assertTrue(driver.waitFor { AITestKit.answers(chat).any { it.contains("P是Q的充分条件") } })
        val first = chat.presenter!!.sessionId

        // a new chat, then the history: the first chat reopens with its answer
        val second = AITestKit.openChat(driver)
        second.presenter!!.handleIntent(SessionBusinessIntent.Entrance(EntranceType.ENTRANCE_TYPE_HISTORY))
        val history = await<SessionHistoryActivity>(driver)
        assertTrue(StudyTestKit.awaitText(driver, "充分条件和必要条件怎么区分？"))
        val list = history.findViewById<androidx.recyclerview.widget.RecyclerView>(com.elrelio.logic.R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { r -> StudyTestKit.find(r) { it is android.widget.TextView && it.text.contains("充分条件和必要条件") } != null }
            .performClick()
        assertTrue(driver.waitFor { (driver.top as? SessionShellActivity)?.presenter?.sessionId == first })
        val reopened = driver.top as SessionShellActivity
        assertTrue(driver.waitFor { AITestKit.answers(reopened).any { it.contains("P是Q的充分条件") } })
    }

    @Test
    fun photographedQuestionIsReadConfirmedAndAnswered() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        SessionNavigator.routerOCR("${ApiStub.baseUrl()}static/ocr_ques_1.png")
        driver.pump()
        val chat = await<SessionShellActivity>(driver)
        assertTrue(driver.waitFor {
            AITestKit.messages(chat).any { (it.content as? AIQuesList)?.fetchFirst()?.content?.contains("运动会没有取消") == true }
        })
        val found = AITestKit.messages(chat).first { it.content is AIQuesList }
        chat.presenter!!.onMsgItemAction(found, SessionMessageAction.ConfirmQues)
        assertTrue(driver.waitFor { AITestKit.answers(chat).any { it.contains("没取消 → 没下雨") } })
    }
}
