/*
 * Displays a user's study archive: target school, major and score, one-to-one class hours,
 * training tasks, correction counts, the latest supervision message and the entrance-test results.
 * initView wires the scrolling title bar and every click target, then loadData asks
 * SSBArchivePresenter for user info and archive data. The presenter answers through the
 * SSBArchiveView callbacks (provideUserInfo, provide1v1Time, provideTraining, providePG,
 * provideSSBDX, provideExam, onScoreUpdate), each filling one section. Click handlers read the
 * presenter's ssbUserInfo at tap time, so they use whatever the last load stored. Event-bus
 * messages and the score dialog feed back into the presenter to reload or update.
 */
package com.elrelio.logic.module.study.ui

import android.animation.ArgbEvaluator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isNull
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.ext.setTextColorRes
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MBADialog
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.UserVoluntaryTargetsActivity
import com.elrelio.logic.module.study.constracts.SSBArchivePresenter
import com.elrelio.logic.module.study.constracts.SSBArchiveView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.ArchiveAimTrain
import com.elrelio.service_lib.api.bean.ArchiveExam
import com.elrelio.service_lib.api.bean.ArchivePrivPg
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.SSBDX
import com.elrelio.service_lib.api.bean.SSBUserInfo
import kotlinx.android.synthetic.main.activity_ssb_archive.*
import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "私塾档案")
class SSBArchiveActivity : BaseMvpActivity<SSBArchivePresenter>(), SSBArchiveView {

    /**
     * Created on first scroll and reused for every scroll event, so no evaluator is allocated per
     * frame.
     */
    private val argbEvaluator: ArgbEvaluator by lazy { ArgbEvaluator() }
    /**
     * Stays null until the score row is first tapped; after that the same dialog is reused and
     * only its input text is refreshed.
     */
    private var scoreDialog: MBADialog? = null

    override fun providePresenter() = SSBArchivePresenter(this)

    override fun provideViewRes() = R.layout.activity_ssb_archive

    override fun initView() {
        BarUtils.setStatusBarLightMode(this, false)
        title_bar.titleTextView.alpha = 0f
        // Both the background blend and the title alpha use min(scrollY / 250, 1): at scrollY 125
        // the fraction is 0.5, and from 250 pixels on the bar is fully opaque and the title fully
        // shown.
        ns_scroll_view.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->

            title_bar.setBackgroundColor(
                argbEvaluator.evaluate(
                    Math.min(scrollY / 250f, 1f),
                    this@SSBArchiveActivity.color(R.color.colorTranslucent),
                    Color.parseColor("#16161E")
                ) as Int
            )
            title_bar.titleTextView.alpha = Math.min(scrollY / 250f, 1f)
        }

        rl_target_school.click {
            // With no presenter or no user info, isNullOrEmpty is also true, so the tap opens the
            // target picker with empty strings instead of routing to a null path.
            if (presenter?.ssbUserInfo?.schoolName.isNullOrEmpty()) {
                UserVoluntaryTargetsActivity.start(
                    this,
                    presenter?.ssbUserInfo?.schoolName ?: "",
                    presenter?.ssbUserInfo?.masterTypeName ?: "",
                    viewName()
                )
            } else {
                // Only reached when a school name exists; the school's own router path is used
                // rather than the picker.
                MbaRouter.routerWithUrl(presenter?.ssbUserInfo?.schoolRouterPath)
            }
        }

        rl_target_major.click {
            UserVoluntaryTargetsActivity.start(
                this,
                presenter?.ssbUserInfo?.schoolName ?: "",
                presenter?.ssbUserInfo?.masterTypeName ?: "",
                viewName()
            )
        }

        rl_target_score.click {
            showScoreDialog()
        }

        iv_class_teacher.click {
            // An empty string is passed when no user info is loaded yet.
            MbaRouter.routerWithUrl(presenter?.ssbUserInfo?.routerPath ?: "")
        }

        tv_1v1_more.click {
            internalStartActivity<Major1V1ListActivity>()
        }

        tv_aim_train_more.click {
            internalStartActivity<AimTrainListActivity>()
        }

        iv_school_enter.click {
            UserVoluntaryTargetsActivity.start(
                this,
                presenter?.ssbUserInfo?.schoolName ?: "",
                presenter?.ssbUserInfo?.masterTypeName ?: "",
                viewName()
            )
        }

        tv_duxue_more.click {
            internalStartActivity<SSBDXActivity>()
        }

        tv_pg_more.click {
            internalStartActivity<SSBCorrectActivity>()
        }
        // The card backgrounds are built in code with rounded corners, a thin stroke and a fill
        // rather than taken from drawable resources.
        ll_test_comment.background = ShapeBuilder().apply {
            corner(8f)
            stroke("#FFEADB", 0.5f)
            solid("#FFF8F3")
        }.build()
        tv_duxue_new_tag.background = ShapeBuilder().apply {
            corner(4f)
            stroke(R.color.mba_money_color, 1f)
            solid("#FFF5F5")
        }.build()
    }

    /**
     * Two separate requests: user info fills the header and target rows, the archive request fills
     * the remaining sections.
     */
    override fun loadData() {
        //加载用户信息
        presenter?.loadUserInfo()
        //加载档案数据
        presenter?.loadSSBArchive()
    }

    /**
     * Returns true to opt into event-bus delivery for schoolSelected below.
     */
    override fun useEventBus() = true

    @Subscriber
    private fun schoolSelected(event: BusEvent) {
        // Event ids other than the three handled here are ignored.
        when (event.eventId) {
            BusEvent.EVENT_SCHOOL_SELECTED -> {
                presenter?.loadUserInfo()
            }
            BusEvent.EVENT_USER_MAJOR_UPDATE -> {
                // The event's payload must be a Profile or the cast throws ClassCastException.
                // Unlike provideUserInfo, this branch shows the names as given, so an empty major
                // name yields text starting with " | ".
                val profile = event.obg as Profile
                tv_target_major.text =
                    profile.profile.masterTypeName + " | " + profile.profile.masterClassifyName()
                tv_target_school.text =
                    if (profile.profile.schoolName.isEmpty()) "--" else profile.profile.schoolName
            }
            BusEvent.EVENT_AIM_TRAIN_REFRESH -> {
                // Reloads the whole archive, which re-runs every section callback.
                presenter?.loadSSBArchive()
            }
        }
    }

    override fun provideUserInfo(userInfo: SSBUserInfo) {
        //头像
        Glide.with(this)
            .load(userInfo.avatar)
            .apply(RequestOptions().transform(GlideCircleTransform()))
            .placeholder(R.drawable.ic_default_avatar)
            .into(iv_sishu_avatar)
        // The displayed id comes from the locally stored profile, not from the userInfo passed in.
        tv_sishu_usn.text = "${UserController.loadUserProfile().userid}"
        //用户目标大学
        tv_target_school.text = if (userInfo.schoolName.isEmpty()) "--" else userInfo.schoolName
        // Defaults apply per part: an empty masterTypeName shows only the default major string,
        // while an empty masterClassifyName with type "A" shows "A | " followed by the default
        // type string.
        tv_target_major.text = if (userInfo.masterTypeName.isEmpty()) getString(R.string.study_major_def)
        else userInfo.masterTypeName.let { masterTypeName ->
            val masterClassifyName = if (userInfo.masterClassifyName.isEmpty()) getString(R.string.study_major_type_def) else userInfo.masterClassifyName
            "$masterTypeName | $masterClassifyName"
        }

        // A score of 0 means no target is set and shows "--"; the same rule is repeated in
        // onScoreUpdate.
        tv_target_score.text = if (userInfo.aimScore == 0) "--" else "${userInfo.aimScore}"
        //班级
        tv_sishu_class.text = "班级：${if (userInfo.zsdxName.isNotEmpty()) userInfo.zsdxName else "--"}"
    }

    /**
     * The style calls follow the append of time, so they target the number: custom font, primary
     * text colour and size 20. The unit string is appended afterwards with a leading space.
     */
    private fun provide1v1TimeSpan(activity: Activity, time: String): SpannableStringBuilder {
        return SpanUtils().append(time)
            .setTypeface(activity.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .setForegroundColor(activity.color(R.color.mba_primary_text_color))
            .setFontSize(20, true)
            .append(" ${activity.getString(R.string.study_class_time_temp)}")
            .create()
    }

    /**
     * Each argument is already a display string; the six values go to the total view and five
     * subject views in parameter order.
     */
    override fun provide1v1Time(
        total: String,
        logic: String,
        math: String,
        english: String,
        write: String,
        school: String
    ) {
        tv_already_learn_time.text = provide1v1TimeSpan(this, total)
        tv_1v1_time_0.text = provide1v1TimeSpan(this, logic)
        tv_1v1_time_1.text = provide1v1TimeSpan(this, math)
        tv_1v1_time_2.text = provide1v1TimeSpan(this, english)
        tv_1v1_time_3.text = provide1v1TimeSpan(this, write)
        tv_1v1_time_4.text = provide1v1TimeSpan(this, school)
    }

    override fun provideTraining(train: ArchiveAimTrain) {
        // A total of zero or less hides the whole training card, so the count and refresh-time
        // views are only filled when it is shown.
        if (train.taskNumAll > 0) {
            rl_train.visible()
            tv_training_time_0.text = SpanUtils()
                .append(getString(R.string.study_task_all) + " ")
                .append("${train.taskNumAll}").setFontSize(20, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setForegroundColor(color(R.color.mba_primary_text_color))
                .append(" ${getString(R.string.study_jie)}")
                .create()
            tv_training_time_1.text = SpanUtils()
                .append(getString(R.string.study_task_done) + " ")
                .append("${train.taskNumFinish}").setFontSize(20, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setForegroundColor(color(R.color.mba_primary_text_color))
                .append(" ${getString(R.string.study_jie)}")
                .create()
            // lastUpdateTime is substituted into the format string resource, which must contain a
            // matching placeholder.
            tv_training_refresh_time.text =
                String.format(getString(R.string.study_task_last_refresh), train.lastUpdateTime)
        } else {
            rl_train.gone()
        }


    }

    override fun providePG(pg: ArchivePrivPg) {
        // Shows "finished/total" followed by the unit, for example 3 of 10 writing corrections as
        // "3/10 次".
        tv_pg_write.text =
            SpanUtils().append("${pg.pgWritingNumFinish}/${pg.pgWritingNum}")
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setFontSize(20, true)
                .setForegroundColor(color(R.color.mba_primary_text_color))
                .append(" 次")
                .create()
        tv_pg_english.text =
            SpanUtils().append("${pg.pgEnglishNumFinish}/${pg.pgEnglishNum}")
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setForegroundColor(color(R.color.mba_primary_text_color))
                .setFontSize(20, true)
                .append(" 次")
                .create()
    }

    override fun provideSSBDX(dx: SSBDX?) {
        // A null message shows the empty layout and hides both the content and the "more" link.
        if (dx == null) {
            rl_dx_content.gone()
            tv_duxue_more.gone()
            ll_dx_empty.visible()
        } else {
            ll_dx_empty.gone()
            rl_dx_content.visible()
            tv_duxue_more.visible()
            // Whether routerUrl is non-empty is passed to visible, so the detail link depends on a
            // route being present.
            tv_duxue_report_detail.visible(dx.routerUrl.isNotEmpty())
            tv_duxue_time.text = dx.msgTimeName
            tv_duxue_comment.setText(dx.msgContent)
            // The listener is replaced on every call, so it always routes to the most recently
            // delivered message.
            tv_duxue_report_detail.click {
                MbaRouter.routerWithUrl(dx.routerUrl)
            }
        }
    }

    override fun onScoreUpdate(score: Int) {
        // Called after the presenter updates the score; 0 again shows "--".
        tv_target_score.text =
            if (score == 0) "--" else score.toString()
    }

    override fun provideExam(exam: ArchiveExam) {
        // attend switches between the results card and the not-attended card, so only one of them
        // is visible at a time.
        if (exam.attend) {
            rl_sishu_exam.visible()
            rl_sishu_not_exam.gone()
            tv_score_all.text = exam.scoreTotalName
            tv_score_all.typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
            tv_score_0.typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
            tv_score_1.typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
            tv_score_2.typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")

            // Each subject falls back to the "not taken" string when its attend flag is false,
            // even if a score name was sent.
            tv_score_0.text =
                if (exam.attendLogic) exam.logicScoreName else getString(R.string.study_not_exam)
            tv_score_1.text =
                if (exam.attendMath) exam.mathScoreName else getString(R.string.study_not_exam)
            tv_score_2.text =
                if (exam.attendEnglish) exam.englishScoreName else getString(R.string.study_not_exam)

            // Both branches set the colour, because a reload can switch a comment between
            // placeholder and real text on the same view.
            if (exam.logicAppraise.isEmpty()) {
                tv_comment_logic.setTextColorRes(R.color.mba_three_text_color)
                tv_comment_logic.text = getString(R.string.study_test_no_comment)
            } else {
                tv_comment_logic.setTextColorRes(R.color.mba_primary_text_color)
                tv_comment_logic.text = exam.logicAppraise
            }

            if (exam.mathAppraise.isEmpty()) {
                tv_comment_math.setTextColorRes(R.color.mba_three_text_color)
                tv_comment_math.text = getString(R.string.study_test_no_comment)
            } else {
                tv_comment_math.setTextColorRes(R.color.mba_primary_text_color)
                tv_comment_math.text = exam.mathAppraise
            }

            if (exam.englishAppraise.isEmpty()) {
                tv_comment_english.setTextColorRes(R.color.mba_three_text_color)
                tv_comment_english.text = getString(R.string.study_test_no_comment)
            } else {
                tv_comment_english.setTextColorRes(R.color.mba_primary_text_color)
                tv_comment_english.text = exam.englishAppraise
            }
        } else {
            rl_sishu_exam.gone()
            rl_sishu_not_exam.visible()
            // Once the routed exam page opens, the presenter is flagged for refresh; what the flag
            // triggers is left to the presenter.
            tv_go_exam.click {
                MbaRouter.routerWithUrl(exam.routerPath, onArrival = {
                    presenter?.needRefresh = true
                })
            }
        }
    }

    /**
     * 弹窗编辑意向分数
     */
    private fun showScoreDialog() {
        // The first call builds and configures the dialog; later calls only reset the input to the
        // current aimScore before showing it again.
        if (scoreDialog.isNull()) {
            scoreDialog = MBADialog(this, R.layout.layout_target_score_dialog).apply {
                onInitView {
                    val window: Window? = window
                    if (window != null) {
                        val params: WindowManager.LayoutParams = window.attributes
                        // The dialog is 72 percent of the screen width, truncated to whole pixels:
                        // on a 1080-pixel screen, 777.6 becomes 777.
                        params.width = (getScreenWidth() * 0.72).toInt()
                        window.attributes = params
                    }
                    // With no user info loaded, the input starts empty; a score of 0 shows as "0"
                    // here while the page row shows "--".
                    findViewById<EditText>(R.id.et_score).setText(
                        "${presenter?.ssbUserInfo?.aimScore
                            ?: ""}"
                    )
                    findViewById<TextView>(R.id.tv_conform).background = ShapeBuilder().apply {
                        corner(999f)
                        gradient(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            "#D6A490", "#9F705F"
                        )
                    }.build()
                }
                onClickToDismiss(intArrayOf(R.id.iv_close))
                // Empty input closes the dialog without an update; otherwise the text is parsed to
                // an Int and sent to the presenter, which reports back through onScoreUpdate.
                onClick(intArrayOf(R.id.tv_conform)) { _, _ ->
                    if (!findViewById<EditText>(R.id.et_score).text.isNullOrEmpty()) {
                        presenter?.updateScore(findViewById<EditText>(R.id.et_score).text.toString().toInt())
                    }
                    dismiss()
                }
                // Runs on every show, putting the cursor after the prefilled score so the user can
                // edit it straight away.
                setOnShowListener {
                    val editText: EditText = view().findViewById(R.id.et_score)
                    editText.setSelection(editText.text.length)
                }
            }
        } else {
            // The reused dialog's input is reset to the stored score, dropping any text that was
            // typed and not confirmed last time.
            scoreDialog?.view()
                ?.findViewById<EditText>(R.id.et_score)
                ?.setText(
                    "${presenter?.ssbUserInfo?.aimScore
                        ?: ""}"
                )
        }

        scoreDialog?.show()
    }
}
