/*
 * The AI Q&A chat: a typed question answered (the reply arrives as a message from the AI account
 * over IM and is then loaded from the server) and followed up by a shortcut chip; a question it
 * doesn't understand; a photographed question read from the picture, confirmed, answered and followed up; a past
 * chat reopened from the history; the legacy chat opened with its history.
 */
package com.elrelio.logic.module.ai

import android.view.View
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.ai.ui.MainSessionActivity
import com.elrelio.logic.module.ai.ui.SessionHistoryActivity
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.study.StudyTestKit
import com.elrelio.logic.module.study.StudyTestKit.await
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.awt.Color
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AIChatTest {

    @Test
    fun typedQuestionIsAnsweredFollowedUpAndThePastChatReopensFromHistory() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        // the AI Q&A (a typed question, sourceType 2): its answers carry the follow-up chips, a free chat's don't
        val chat = AITestKit.openChat(driver, "sourceType=2")
        AITestKit.send(driver, chat, "充分条件和必要条件怎么区分？")
        assertTrue(driver.waitFor { AITestKit.answers(chat).any { it.contains("P是Q的充分条件") } })
        val first = chat.presenter!!.sessionId

        // the chip under the answer asks for another example of the same topic
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "再讲一个例子") != null })
        StudyTestKit.shot(driver, "ai_chat_answer")
        driver.tap(StudyTestKit.find(AITestKit.row(driver, chat, "再讲一个例子")!!) { it is TextView && it.text == "再讲一个例子" }!!)
        assertTrue(driver.waitFor { AITestKit.answers(chat).any { it.contains("只有年满18岁，才有选举权") } })

        // a new chat, then the history: the first chat reopens with its answer
        val second = AITestKit.openChat(driver)
        driver.tap(second.findViewById(R.id.iv_right_icon))
        val history = await<SessionHistoryActivity>(driver)
        assertTrue(StudyTestKit.awaitText(driver, "充分条件和必要条件怎么区分？"))
        StudyTestKit.shot(driver, "ai_history")
        driver.tap(StudyTestKit.rowWith(driver, history.findViewById(R.id.recyclerView), "充分条件和必要条件")!!)
        assertTrue(driver.waitFor { (driver.top as? SessionShellActivity)?.presenter?.sessionId == first })
        val reopened = driver.top as SessionShellActivity
        assertTrue(driver.waitFor { AITestKit.answers(reopened).any { it.contains("P是Q的充分条件") } })
    }

    @Test
    fun aQuestionItDoesNotUnderstandGetsAWordedReply() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = AITestKit.openChat(driver)
        AITestKit.send(driver, chat, "今天天气怎么样")
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "抱歉，我没有看懂这个问题") != null })
        assertTrue(StudyTestKit.find(AITestKit.row(driver, chat, "抱歉，我没有看懂这个问题")!!) { it.id == R.id.btn_add_teacher && it.isShown } != null)
    }

    /** Opens the chat with a photo of one colour (its colour code, see apistub/question.json "colourCodes"), taken, cropped and uploaded. */
    private fun photo(driver: com.elrelio.logic.AppDriver, colour: Color, name: String) {
        val picture = java.io.ByteArrayOutputStream().also { out ->
            val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = colour; fillRect(0, 0, 320, 240); dispose() }
            ImageIO.write(img, "png", out)
        }.toByteArray()
        val url = "${ApiStub.baseUrl()}cos/mba-1250000000/ai/$name.png"
        (java.net.URL(url).openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "PUT"; doOutput = true
            outputStream.use { it.write(picture) }
            check(responseCode == 200) { "upload failed: $responseCode" }
        }
        // (the photo pages are the question part's)
        SessionNavigator.routerOCR(url)
        driver.pump()
    }

    /** The chat on top once it offers the question card reading [stem]. */
    private fun questionCard(driver: com.elrelio.logic.AppDriver, stem: String): SessionShellActivity {
        assertTrue(driver.waitFor(20_000) {
            (driver.top as? SessionShellActivity)?.let { shell ->
                AITestKit.messages(shell).any { (it.content as? AIQuesList)?.fetchFirst()?.content?.contains(stem) == true }
            } == true
        })
        return driver.top as SessionShellActivity
    }

    @Test
    fun photographedQuestionIsReadFromThePictureConfirmedAnsweredAndFollowedUp() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        // a photo of question 2001 (green): the chat reads it and offers it to confirm
        photo(driver, Color(40, 160, 60), "ques_green")
        val shell = questionCard(driver, "某商品先提价20%")
        // the chips come under the card (the list is redrawn with them); then the user scrolls to its confirm button
        assertTrue(driver.waitFor { AITestKit.row(driver, shell, "再讲一个例子") != null })
        StudyTestKit.scrollTo(driver, StudyTestKit.find(AITestKit.row(driver, shell, "某商品先提价20%")!!) { it.id == R.id.btn_confirm_ques }!!)
        val confirm = StudyTestKit.find(AITestKit.row(driver, shell, "某商品先提价20%")!!) { it.id == R.id.btn_confirm_ques }!!
        StudyTestKit.shot(driver, "ai_photo_question")
        driver.tap(confirm)
        assertTrue(driver.waitFor { AITestKit.answers(shell).any { it.contains("1.2×0.8=0.96") && it.contains("答案：B") } })

        // the chip under the answer: a similar question of the question's topic
        assertTrue(driver.waitFor { AITestKit.answers(shell).size == 1 && AITestKit.row(driver, shell, "出一道类似题") != null })
        driver.tap(StudyTestKit.find(AITestKit.row(driver, shell, "出一道类似题")!!) { it is TextView && it.text == "出一道类似题" }!!)
        assertTrue(driver.waitFor { AITestKit.answers(shell).any { it.contains("先降价25%，再提价20%") } })
        StudyTestKit.shot(driver, "ai_photo_similar")

        // another picture (question 1001, red) reads as its own question
        photo(driver, Color(200, 40, 40), "ques_red")
        assertTrue(questionCard(driver, "运动会没有推迟") !== shell)
    }

    @Test
    fun legacyChatOpensWithItsHistory() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        MainSessionActivity.startNew(driver.top!!)
        val legacy = await<MainSessionActivity>(driver)
        val history = legacy.findViewById<View>(R.id.title_bar).findViewById<View>(R.id.iv_right_icon)
        assertTrue(driver.waitFor { history.isShown })
        StudyTestKit.shot(driver, "ai_legacy_chat")
        driver.tap(history)
        await<SessionHistoryActivity>(driver)
    }
}
