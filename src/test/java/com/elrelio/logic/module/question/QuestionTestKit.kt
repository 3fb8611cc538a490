/*
 * Test helper of the cold start with the shared AppDriver, the phone
 * login on the app's own screen, in-app links (as a tapped card or banner opens them), and a
 * finger's taps on what shows: the bottom bar, a text, an option of the question on screen, the
 * answer sheet's hand-in and its confirmation.
 */
package com.elrelio.logic.module.question

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.question.ui.PastPapersActivity
import com.elrelio.logic.module.question.v2.AnswerItemView
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.FirstGuide
import org.robolectric.shadows.ShadowDialog
import java.io.File

object QuestionTestKit {
    const val PHONE = "13800002222"

    /** The previous test's driver: its activities still listen on the process-wide EventBus. */
    private var last: AppDriver? = null

    /** Cold start to the home screen with a fresh stand-in state. */
    fun start(): Pair<AppDriver, MainActivity> {
        // a new process would not have them: close the previous test's screens first (an answering
        // screen left open would hand in its paper again on this test's login and submit)
        last?.let { runCatching { it.finishAll() } }
        // what closing them sent goes with its process, before the stand-in forgets their tokens
        AppDriver.cancelPreviousRequests()
        // nor its API cache (the app keeps the first test's one open): the GK project's cached subjects
        // would show first in the MBA 题库
        HttpCache.get().clear()
        AppDriver.startServer()
        ApiStub.reset()
        val driver = AppDriver().also { last = it }
        return driver to driver.startToMain()
    }

    /**
     * Cold start and phone login; returns the driver, the home screen and the user id. The user has
     * seen the answering screen's first-use guides before (the doubt guide is the shared part's
     * layout), so they do not cover the questions here.
     */
    fun startLoggedIn(): Triple<AppDriver, MainActivity, Int> {
        val (driver, main) = start()
        driver.loginWithPhone(PHONE)
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude, FirstGuide.TextMarkForRead, FirstGuide.SubjectiveAIGuide).forEach { it.setUsed() }
        closeHomePopup(driver, main)
        return Triple(driver, main, UserController.userId())
    }

    /** Closes the home screen's rating popup when it shows, as the user does with its close button. */
    fun closeHomePopup(driver: AppDriver, main: Activity) {
        driver.settle(500)
        main.window.decorView.findViewById<View>(R.id.btn_close)?.takeIf { it.isShown }?.let {
            driver.tap(it)
            // it fades out before the home screen takes taps again
            driver.waitFor(3_000) { main.window.decorView.findViewById<View>(R.id.btn_close)?.isShown != true }
            driver.settle(500)
        }
    }

    /**
     * Opens an in-app link as a tapped card does; "mbalogic://mba/x?…" is written as the router
     * reads links: https://www.<web_domain>.com/x?…
     */
    fun route(driver: AppDriver, url: String) {
        MbaRouter.routerWithUrl(url.replace("mbalogic://mba/", "https://www.${MbaBuildConfig.baseWebUrl()}.com/"))
        driver.pump()
    }

    inline fun <reified T : Activity> await(driver: AppDriver, timeoutMs: Long = 15_000): T {
        check(driver.waitFor(timeoutMs) { driver.top is T }) { "${T::class.java.simpleName} not shown; top is ${driver.top?.javaClass?.name}" }
        return driver.top as T
    }

    fun awaitText(driver: AppDriver, text: String, timeoutMs: Long = 15_000): Boolean =
        driver.waitFor(timeoutMs) { driver.visibleTexts().any { it.contains(text) } }

    fun shot(driver: AppDriver, name: String) {
        driver.screenshot(File("/tmp/question/$name.png"))
    }

    /** Every view of the top screen (and of the dialogs over it) with a part inside its window. */
    fun onScreen(driver: AppDriver): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            val r = Rect()
            if (v.getGlobalVisibleRect(r) && r.intersect(0, 0, v.rootView.width, v.rootView.height)) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(driver.top!!.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.window?.decorView?.let { walk(it) } }
        return out
    }

    /** The shown text view saying [text] (the topmost one). */
    fun textView(driver: AppDriver, text: String): TextView? =
        onScreen(driver).lastOrNull { it is TextView && it.text.toString() == text } as TextView?

    /**
     * Taps [view] once no layer covers the screen: a layer (the login's, a request's loading one)
     * takes the touches until it has faded out, so the finger waits for it.
     */
    fun tap(driver: AppDriver, view: View) {
        driver.waitFor(5_000) { onScreen(driver).none { it.javaClass.simpleName == "ChildLayout" } }
        driver.tap(view)
    }

    /** Taps the words [text] on screen: the finger lands on the part that takes the tap. */
    fun tapText(driver: AppDriver, text: String, timeoutMs: Long = 10_000) {
        check(driver.waitFor(timeoutMs) { textView(driver, text) != null }) { "\"$text\" not on screen: ${driver.visibleTexts()}" }
        val v = textView(driver, text)!!
        tap(driver, generateSequence<View>(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v)
    }

    /** Taps the bottom bar's item holding [itemId] on the home screen. */
    fun tapNav(driver: AppDriver, main: Activity, itemId: Int) {
        val bar = main.findViewById<View>(R.id.bottom_nav)
        tap(driver, generateSequence(main.findViewById<View>(itemId)) { it.parent as? View }.first { it.parent === bar })
    }

    /** The title bar's project list: 公考 opens the GK project's own shell, its home popup closed. */
    fun openGk(driver: AppDriver, main: MainActivity): GKMainActivity {
        tap(driver, main.findViewById(R.id.ll_project_type))
        tapText(driver, "公考")
        val gk = await<GKMainActivity>(driver)
        closeHomePopup(driver, gk)
        return gk
    }

    /** Taps the 题库 tab and waits for a subject page's header. */
    fun openQuesBankTab(driver: AppDriver, main: MainActivity) {
        tapNav(driver, main, R.id.tv_practice)
        check(driver.waitFor { onScreen(driver).any { it.id == R.id.tv_real } }) { "题库 tab not shown" }
    }

    /** From the 题库 tab: the subject's tab, its 历年真题 entry, then the paper named [paperName]. */
    fun openPastPaper(driver: AppDriver, main: MainActivity, subjectName: String, paperName: String): QuestionBankActivity {
        openQuesBankTab(driver, main)
        tapText(driver, subjectName)
        driver.settle(300)
        tap(driver, onScreen(driver).first { it.id == R.id.tv_real })
        await<PastPapersActivity>(driver)
        driver.settle(800)
        tapText(driver, paperName)
        val exam = await<QuestionBankActivity>(driver)
        check(driver.waitFor { onScreen(driver).any { it is AnswerItemView } }) { "no question shows" }
        return exam
    }

    /** Taps option [sign] of the question on screen. */
    fun tapOption(driver: AppDriver, sign: String) {
        check(driver.waitFor { onScreen(driver).any { it is AnswerItemView && it.sign == sign } }) { "option $sign not on screen" }
        tap(driver, onScreen(driver).filterIsInstance<AnswerItemView>().first { it.sign == sign })
        driver.settle(600)
    }

    /** Types [text] into the input on screen whose hint or id is [id]. */
    fun type(driver: AppDriver, id: Int, text: String) {
        check(driver.waitFor { onScreen(driver).any { it.id == id && it is EditText } }) { "no input on screen" }
        val input = onScreen(driver).first { it.id == id && it is EditText } as EditText
        tap(driver, input)
        input.setText(text)
        driver.settle(300)
    }

    /**
     * Hands the paper in: the answer sheet (opened from the title bar's hand-in button when it is not
     * already up), its hand-in button, then 确定 on the confirmation when one asks.
     */
    fun submit(driver: AppDriver, exam: QuestionBankActivity) {
        if (onScreen(driver).none { it.id == R.id.btn_submit_exam }) tap(driver, exam.findViewById(R.id.btn_submit))
        check(driver.waitFor { onScreen(driver).any { it.id == R.id.btn_submit_exam } }) { "answer sheet not shown" }
        driver.settle(300)
        tap(driver, onScreen(driver).first { it.id == R.id.btn_submit_exam })
        if (driver.waitFor(2_000) { textView(driver, "确定") != null }) tapText(driver, "确定")
    }
}
