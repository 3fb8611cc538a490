/*
 * Shows the question list of one correction task and lets the user open each question, subscribe
 * to results, contact a teacher and submit answers. The task id travels in the launching intent,
 * and loadData copies it into the presenter before the first fetch. The presenter does the
 * fetching and reports back through provideTopicInfo, subscribeSuccess and needSubscribeDialog,
 * while the activity only renders and routes clicks. A single countdown timer asks for the details
 * again when it ends, and bus event 121 does the same.
 */
package com.elrelio.logic.module.correct.ui

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MessageCornersDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.adapter.TopicQuesAdapter
import com.elrelio.logic.module.correct.constacts.TopicListPresenter
import com.elrelio.logic.module.correct.constacts.TopicListView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.utils.formatServerTime
import com.elrelio.service_lib.api.bean.TopicInfo

import kotlinx.android.synthetic.main.activity_topic_list.*

import org.simple.eventbus.Subscriber

class TopicListActivity : BaseMvpActivity<TopicListPresenter>(), TopicListView {

    companion object {
        const val KEY_CORRECT_ID = "correctId"
        /**
         * The id is stored as an extra under KEY_CORRECT_ID, and loadData reads it back from
         * there.
         */
        fun start(context: Context, correctId: Long) {
            internalStartActivity(
                context,
                TopicListActivity::class.java,
                KEY_CORRECT_ID to correctId
            )
        }
    }

    /**
     * Holds at most one running timer, since each new timer is preceded by resetCountDownTimer, so
     * a repeated fetch never leaves two timers writing to tv_countdown.
     */
    private var countDownTimer: CountDownTimer? = null
    private val topicQuesAdapter: TopicQuesAdapter = TopicQuesAdapter().apply {
        setOnItemClickListener { _, _, position ->
            data[position].apply {
                // A pgStatus of 1 or 2 opens the correction result. A pgStatus of 0 or 3 opens the
                // answer screen when submitStatus is 1 and the question screen otherwise. Items
                // with any other status ignore the click.
                when (pgStatus) {
                    1, 2 -> {
                        CorrectResultActivity.start(
                            this@TopicListActivity,
                            pgTaskId,
                            quesId
                        )
                    }
                    0, 3 -> {
                        if (submitStatus == 1) {
                            AnswerQuestionsActivity.start(
                                this@TopicListActivity,
                                submitType, pgTaskId, quesId
                            )
                        } else {
                            QuestionsActivity.start(
                                this@TopicListActivity, pgTaskId, quesId
                            )
                        }
                    }
                }
            }
        }
    }
    /**
     * Created on first use and shared by both subscribe callbacks, which each set the dialog type
     * again before showing it.
     */
    private val subscribeDialog: SubscribeDialog by lazy {
        SubscribeDialog(this)
    }

    override fun providePresenter(): TopicListPresenter = TopicListPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_topic_list

    override fun useEventBus(): Boolean = true

    override fun initView() {
        add_teacher_wechat.findViewById<TextView>(R.id.tv_add_teacher).text =
            getString(R.string.correct_ques_list_add_wechat)
        add_teacher_wechat.findViewById<TextView>(R.id.tv_add_teacher).compoundDrawablePadding = getDp(5)
        recycler_view.adapter = topicQuesAdapter
        iv_left_icon.click {
            ifFinishShowWarnDialog()
        }
        layout_subscribe.click {
            presenter?.subscribeCorrectResult()
        }
        btn_submit.click {
            doSubmit()
        }
        add_teacher_wechat.click {
            presenter?.fetchWechatUrl()
        }
    }

    override fun loadData() {
        // A missing extra yields 0. The id is assigned before the fetch is requested.
        presenter?.correctId = intent.getLongExtra(KEY_CORRECT_ID, 0)
        presenter?.fetchTopicDetails()
    }

    override fun provideTopicInfo(info: TopicInfo, allNotAnswered: Boolean) {
        tv_subscribe.text = if (info.subscribeStatus) {
            getString(R.string.ques_topic_yet_subscribe)
        } else {
            getString(R.string.ques_topic_correct_result)
        }
        topicQuesAdapter.setNewData(info.quesList)
        // Only statuses 0 and 3 get the submit area, and status 3 is passed as overdue. Every
        // other status hides both the button and the countdown.
        if (info.pgStatus == 0 || info.pgStatus == 3) {
            showSubmitAnswerView(
                allNotAnswered, info.pgStatus == 3,
                info.endTaskTime
            )
        } else {
            hideSubmitAnswerVie()
        }
        // The explain text is the heading in the primary text color, then a line break, then the
        // server text. When the server text is empty, the default explanation string is used
        // instead.
        tv_explain.text = SpanUtils().append(getString(R.string.ques_topic_explain))
            .setForegroundColor(color(this, R.color.mba_primary_text_color))
            .appendLine()
            .append(info.explain.isEmpty().let {
                if (it) getString(R.string.ques_topic_default_explain) else info.explain
            }).create()
    }

    override fun subscribeSuccess() {
        tv_subscribe.text = getString(R.string.ques_topic_yet_subscribe)
        subscribeDialog.showType(2)
            .setContent(R.string.ques_topic_subscribe_explain)
            .show()
    }

    override fun needSubscribeDialog(url: String) {
        subscribeDialog.showType(1)
            .setTitle(R.string.ques_topic_subscribe_title)
            .setRouterUrl(url)
            .show()
    }

    private fun hideSubmitAnswerVie() {
        btn_submit.gone()
        tv_countdown.gone()
    }

    private fun showSubmitAnswerView(
        allNotAnswered: Boolean,
        overdue: Boolean,
        time: String
    ) {
        btn_submit.visible()
        // Either condition greys and disables the button. For example, allNotAnswered true and
        // overdue false gives a grey, disabled button while the countdown below may still run.
        // Only when both are false is the button blue and enabled.
        btn_submit.background = ShapeBuilder()
            .corner(24f)
            .solid(if (overdue || allNotAnswered) "#A3AABA" else "#2066FF")
            .build()
        btn_submit.isEnabled = !(overdue || allNotAnswered)
        // When the task is overdue, any running timer is cancelled and the expired text is
        // shown. No timer is started.
        if (overdue) {
            resetCountDownTimer()
            tv_countdown.visible()
            tv_countdown.text = getString(R.string.ques_topic_submit_expired)
        }
        if (!overdue) {
            // Countdown is only shown when less than one hour is left
            val isSpan = TimeUtils.getTimeSpan(time, formatServerTime(), 3600_000) < 1
            if (isSpan) {
                tv_countdown.visible()
                // With a unit of 1, the span is used directly as the timer's duration in
                // milliseconds.
                val countdownTime = TimeUtils.getTimeSpan(time, formatServerTime(), 1)
                resetCountDownTimer()
                // Ticks once per second and shows the remaining whole seconds formatted through
                // minutesTimeSpan. When the timer ends, the details are fetched again, so the next
                // provideTopicInfo redraws the submit area from fresh data.
                if (countdownTime <= 0) tv_countdown.text = getString(R.string.ques_topic_submit_expired)
                else countDownTimer = object : CountDownTimer(countdownTime, 1000) {
                    override fun onFinish() {
                        presenter?.fetchTopicDetails()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        tv_countdown.text = String.format(
                            getString(R.string.ques_topic_submit_countDown),
                            (TimeUtils.minutesTimeSpan(millisUntilFinished / 1000))
                        )
                    }
                }.start()
            } else tv_countdown.gone()
        }
    }

    /**
     * A notAnsweredNum of 0 shows the general confirmation. Any other count is formatted into the
     * message. Only the confirm button submits.
     */
    private fun doSubmit() {
        MessageCornersDialog(this)
            .setCancelText(getString(R.string.com_cancel))
            .setConfirmText(getString(R.string.com_conform))
            .setMsg(
                if (presenter?.notAnsweredNum == 0)
                    getString(R.string.ques_topic_submit_dialog_content_all) else
                    String.format(
                        getString(R.string.ques_topic_submit_dialog_content_num),
                        presenter?.notAnsweredNum
                    )
            ).doOnConfirmClick {
                presenter?.submitQues()
            }
            .show()
    }

    private fun resetCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * When the presenter asks for a warning, only the cancel button finishes the activity, and
     * confirm leaves the user on the list. Otherwise, including when no presenter is present, the
     * activity finishes at once.
     */
    private fun ifFinishShowWarnDialog() {
        if (presenter?.ifFinishShowWarnDialog == true) {
            MessageCornersDialog(this)
                .setCancelText(getString(R.string.ques_topic_not_yet_submit))
                .setConfirmText(getString(R.string.ques_topic_go_submit))
                .setMsg(getString(R.string.ques_topic_submit_later_participate_in_content))
                .doOnCancelClick {
                    finish()
                }.show()
        } else finish()
    }

    override fun onDestroy() {
        // Cancelled first so onFinish cannot request a fetch after the activity is gone.
        resetCountDownTimer()
        super.onDestroy()
    }

    @Subscriber
    fun handleEvent(busEvent: BusEvent) {
        // Only eventId 121 is handled, and it reloads the details. All other events are ignored.
        when (busEvent.eventId) {
            BusEvent.EVENT_WRITE_CORRECT_SUCCESS -> {
                presenter?.fetchTopicDetails()
            }
        }
    }
}
