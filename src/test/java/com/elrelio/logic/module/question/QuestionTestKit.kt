/*
 * Test helper of the question part (issue 8): cold start with the shared AppDriver, a phone login
 * through the login screen's presenter, in-app links (as a tapped card or banner opens them), the
 * question-bank tab, and answering a paper through the answering screen's intent events (what the
 * option views send when tapped).
 */
package com.elrelio.logic.module.question

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBankViewModel
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.router.MbaRouter
import org.robolectric.shadows.ShadowToast

object QuestionTestKit {
    const val PHONE = "13800002222"

    /** The previous test's driver: its activities still listen on the process-wide EventBus. */
    private var last: AppDriver? = null

    /** Cold start to the home screen with a fresh stand-in state. */
    fun start(): Pair<AppDriver, MainActivity> {
        // a new process would not have them: close the previous test's screens first (an answering
        // screen left open would hand in its paper again on this test's login and submit)
        last?.let { runCatching { it.finishAll() } }
        AppDriver.startServer()
        ApiStub.reset()
        val driver = AppDriver().also { last = it }
        return driver to driver.startToMain()
    }

    /** Cold start and phone login; returns the driver and the logged-in user id. */
    fun startLoggedIn(): Pair<AppDriver, Int> {
        val (driver, _) = start()
        launchLogin(driver.top, "题库测试")
        check(driver.waitFor { driver.top is PhoneLoginActivity }) { "login screen not shown: ${driver.top}" }
        val login = driver.top as PhoneLoginActivity
        login.presenter?.sendCode(PHONE)
        check(driver.waitFor { ApiStub.accounts.sentCode(PHONE) != null }) { "no SMS code sent" }
        login.presenter?.phoneLogin(PHONE, ApiStub.accounts.sentCode(PHONE)!!)
        check(driver.waitFor { SessionController.isLogin() && driver.top !is PhoneLoginActivity }) { "login did not finish" }
        return driver to UserController.userId()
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

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Switches the home screen to its question-bank tab (index 2). */
    fun openQuesBankTab(driver: AppDriver, main: MainActivity) {
        main.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
        driver.pump()
    }

    /** Opens the answering screen for a stored paper (mbalogic://mba/ques_exercise?type=1&paperId=…). */
    fun openPaper(driver: AppDriver, paperId: Int): QuestionBankActivity {
        route(driver, "mbalogic://mba/ques_exercise?type=1&paperId=$paperId")
        val exam = await<QuestionBankActivity>(driver)
        check(driver.waitFor { exam.findViewById<ViewPager2>(R.id.viewPage).adapter?.itemCount ?: 0 > 0 }) { "paper $paperId has no pages" }
        return exam
    }

    fun viewModel(exam: QuestionBankActivity): QuestionBankViewModel = ViewModelProvider(exam).get(QuestionBankViewModel::class.java)

    /**
     * Shows page [index] and answers it as a tap on option [sign] does; [childId] -1 for a single
     * question, else the blank/child being answered.
     */
    fun choose(driver: AppDriver, exam: QuestionBankActivity, index: Int, quesId: Int, sign: String, childId: Int = -1) {
        exam.findViewById<ViewPager2>(R.id.viewPage).setCurrentItem(index, false)
        driver.settle(300)
        viewModel(exam).handleIntentEvent(QBIntentEvent.OnOptionChecked(quesId, childId,
            QuesOptionEntity(isUserCheck = true, isRight = false, isError = false, isEnableCheck = true, isExclude = false,
                userSign = sign, timeLong = 5, answer = sign, isLongPress = false)))
        driver.settle(200)
    }

    /** Types a subjective answer on page [index]. */
    fun write(driver: AppDriver, exam: QuestionBankActivity, index: Int, quesId: Int, answer: String) {
        exam.findViewById<ViewPager2>(R.id.viewPage).setCurrentItem(index, false)
        driver.settle(300)
        viewModel(exam).handleIntentEvent(QBIntentEvent.OnSubjectivityAnswer(quesId, answer))
        driver.settle(200)
    }

    /** Hands the paper in as the answer sheet's submit button does (AI grading when [ai]). */
    fun submit(driver: AppDriver, exam: QuestionBankActivity, ai: Boolean) {
        viewModel(exam).handleIntentEvent(QBIntentEvent.OnSubmit(if (ai) 1 else 0, true, false))
        driver.pump()
    }
}
