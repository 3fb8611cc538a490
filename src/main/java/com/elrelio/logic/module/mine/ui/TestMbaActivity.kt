/*
 * Builds a screen of buttons, each of which opens another activity, calls a router path with fixed
 * ids, shows a dialog, checks the network or requests camera permission. The presenter from
 * providePresenter sends evaluation labels into the lazily built exit dialog through
 * provideEvaluateLabels, and the dialog's submit callback calls the presenter's evaluateAdd.
 * onCreate hides the system bars and picks a display mode. loadData sets up the message icon
 * cache, which onDestroy releases, and fills the two bubble tab views.
 */
package com.elrelio.logic.module.mine.ui

import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.ext.startActivity
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.permissions.showDefaultPermissionSettingDialog
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.ui.BackgroundSurveyActivity
import com.elrelio.logic.module.ai.ui.MainSessionActivity
import com.elrelio.logic.module.ai.ui.SelectSchoolReportActivity
import com.elrelio.logic.module.ai.ui.StudyPlanPreviewActivity
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.logic.module.common.ui.AdNewBieDialog
import com.elrelio.logic.module.fastlive.view.DanmuViewWrap
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import com.elrelio.logic.module.fastlive.view.MsgCustomStyleIconCache
import com.elrelio.logic.module.fastlive.view.MsgStyleModel
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePlayerActivity
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.mine.constracts.TestMbaPresenter
import com.elrelio.logic.module.mine.constracts.TestMbaView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.SpecialPracticeParam
import com.elrelio.logic.module.question_v2.ui.AIStudySituationImprovePlanActivity
import com.elrelio.logic.module.question_v2.ui.DetailsKnowledgeActivity
import com.elrelio.logic.module.question_v2.ui.OCRSearchResultActivity
import com.elrelio.logic.module.question_v2.ui.QuesPhotoRecognitionActivity
import com.elrelio.logic.module.question_v2.ui.SchoolScoreLineActivity
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import com.elrelio.logic.module.roomkit.common.ICRExitEvaluateDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.EvaluateLabel
import com.tencent.smtt.sdk.TbsReaderView
import com.misalix.router.RouterRegex
import kotlinx.android.synthetic.main.activity_test_mba.*
import kotlin.LazyThreadSafetyMode
import kotlin.collections.lastOrNull
import kotlin.collections.listOf
import com.elneren.common.util.ActivityUtils

class TestMbaActivity : BaseMvpActivity<TestMbaPresenter>(), TestMbaView, TbsReaderView.ReaderCallback {

    override fun enterLiveRoom(groupId: String, liveType: Int, openCamera: Boolean) {

    }


    /**
     * The lazy block builds the dialog on first access, either from the dialog button or from
     * provideEvaluateLabels, whichever runs first. NONE means there is no locking, so every access
     * must stay on one thread.
     */
    private val exitEvaluateDialog: ICRExitEvaluateDialog by lazy(LazyThreadSafetyMode.NONE) {
        ICRExitEvaluateDialog(this).also {
            // The safe call means a submit does nothing if the presenter is null at that moment.
            it.onSubmit = { label, stars ->
                presenter?.evaluateAdd(label, stars)
            }
            it.onExit = {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏系统栏
        WindowCompat.getInsetsController(window, window.decorView)
            .hide(WindowInsetsCompat.Type.systemBars())

        // supportedModes and preferredDisplayModeId exist only from API 23, which is why this
        // guard matches the @RequiresApi on the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            forceHighRefreshRate()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun forceHighRefreshRate() {
        // Each step returns early on null, and an empty modes array makes maxByOrNull return null,
        // so the window then keeps its default mode. The mode chosen is the one with the highest
        // refresh rate among those the display reports.
        val display = windowManager.defaultDisplay ?: return
        val modes = display.supportedModes ?: return
        val mode = modes.maxByOrNull { it.refreshRate } ?: return
        // The attributes are assigned back to the window, because changing the returned params
        // object on its own does not apply them.
        window.attributes = window.attributes.also {
            it.preferredDisplayModeId = mode.modeId
        }
    }

    override fun providePresenter(): TestMbaPresenter {
        return TestMbaPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_test_mba
    }

    /**
     * This runs during construction, so the wrapper receives the activity before onCreate.
     */
    private val danmuViewWrap = DanmuViewWrap(this)

    override fun initView() {
        click(test_jump) {
            startActivity<DeliverGoodsActivity>(
                "orderCode" to "TS0120250109110023ki6"
            )
        }

        click(tv_know_detail) {
            startActivity<DetailsKnowledgeActivity>()
        }

        click(dialog_button) {
            exitEvaluateDialog.show()
        }

        click(test_netword) {

            logD("是否连接：" + NetConnectManager.isConnected() + " 当前网络：“" + NetConnectManager.connectType)

        }
        // The subscription is tied to this activity, and the cancel button passes the same
        // instance to remove it. Each change delivers the connected flag and the connection type.
        NetConnectManager.subscribeNetWorkChange(this) { boolean, connectType ->
            logD("是否连接：" + boolean + " 当前网络：“" + connectType)
        }

        click(cancel_netword) {
            NetConnectManager.unSubscribeNetWorkChange(this@TestMbaActivity)
        }

        click(test_mlk) {
            startActivity<GlobalMbaCoursePlayerActivity>(
                "course_id" to "117973",
                "sectionId" to "4914853",
            )
        }

        click(test_new_ques) {
            // Both navigations run on one click, one after the other: first the knowledge store
            // with special practice 52, then the unknown store given the single question id
            // "5295".
            QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_KNOW).packParams(SpecialPracticeParam(52)).navigation()

            QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_UNKNOWN).withParams("quesIds", "5295").navigation()
        }
        click(test_photo_ques) {
            startActivity<OCRSearchResultActivity>()
        }
        click(test_buy) {
            // The event is posted even though useEventBus returns false, since that setting is not
            // consulted here.
            postEvent(BusEvent(144, 304))
        }
        click(test_upload_log) {
            startActivity<StudySituationAnalysisActivity>()
        }
        click(tv_school_score) {
            startActivity<SchoolScoreLineActivity>()
        }

        // Only the camera permission is requested, but the dialog text comes from the album
        // strings. The interceptor and the settings dialog share the same title and content.
        click(tv_photo) {
            val activity = this
            val permissions = arrayOf(PermissionLists.getCameraPermission())
            val title = getString(R.string.permissions_album_title)
            val content = getString(R.string.permissions_album_content)
            // This lambda captures the activity, the text and the permission array so that
            // onDenied can spread the same list into the settings dialog.
            val showSettingDialog = {
                showDefaultPermissionSettingDialog(
                    activity,
                    title,
                    content,
                    *permissions
                )
            }
            val xxPermissions = XXPermissions.with(activity)
            // The builder is given each permission one at a time, so adding a second entry to the
            // array needs no other change.
            for (permission in permissions) {
                xxPermissions.permission(permission)
            }
            xxPermissions
                .interceptor(PermissionInterceptor(activity, title, content))
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {

                        // If allGranted is false, only part of the set was granted, and the
                        // recognition screen does not open; the result is just logged.
                        if (allGranted) {
                                QuesPhotoRecognitionActivity.start(this@TestMbaActivity, 0, 0)
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        // doNotAskAgain only adds a log line, because the settings dialog opens on
                        // every denial.
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        showSettingDialog()
                    }
                })
        }

        click(tv_grading_result) {
            // The keys travel as plain Pairs to the router path, and all the values are strings,
            // numeric ids included.
            MbaRouter.router(RouterRegex.QUES_SUBJECTIVE_AI_MARK_DETAIL,
                Pair("historyId", "34656"), Pair("quesId", "7019"))
        }
        click(tv_one_key_login) {

            launchLogin()
        }

        click(tv_new_dialog) {
            // The dialog is attached to whatever activity is on top, which may not be this one.
            // The close view id comes from the router module's R class, not this module's.
            AdNewBieDialog(ActivityUtils.getTopActivity())
                .setImage("https://cdn.example/image/20251020175945801_960X999.png")
                .onClickToDismiss(com.misalix.router.R.id.iv_close)
                .show()
        }

        click(tv_writing_correction) {
            MbaRouter.router(RouterRegex.QUES_SUBJECTIVE_AI_MARK_DETAIL,
                Pair("historyId", "37328"), Pair("quesId", "7030"), Pair("subjectId", "4"))
        }

        click(box_msg_style) {
            // The click handler sets a fixed model on the same view that was clicked, so repeated
            // clicks apply the same content each time.
            box_msg_style.setModel(
                MsgStyleModel(
                    LiveMsgStyleType.LMS_PRAY_LOTUS,
                    "嘿嘿黑黑额和嘿嘿黑黑额和嘿嘿黑黑额和嘿嘿黑黑额和嘿嘿黑黑额和嘿嘿黑黑额和",
                    true)
            )
        }

        click(send_danmu) {
            MainSessionActivity.startNew(this)
        }

        click(tv_ai_qa) {
            // The long preset text is passed as the opening content of a new session.
            MainSessionActivity.startNewSession(this, "说明选择火车出行的人一定在张、王这两个人中，而四人出行方式不同，说明其他2人李、赵一定均未选择火车，把李不选择火车代入条件4)可推出李非选择飞机and非选择汽车。")

        }

        click(tv_xue_qing_fen_xi) {
            startActivity<AIStudySituationImprovePlanActivity>()
        }

        click(btn_zxbg) {
            startActivity<SelectSchoolReportActivity>()
        }


        click(btn_zsyl) {
            startActivity<StudyPlanPreviewActivity>()
        }

        click(btn_bjfxwq) {
            startActivity<BackgroundSurveyActivity>()
        }
    }

    override fun loadData() {
        // The cache is set up here before the tabs are filled, and onDestroy releases it.
        MsgCustomStyleIconCache.init(this)
        // This call passes 0 as the second argument; the second view's call leaves it out and
        // relies on the default.
        tabView.setTabs(listOf(
            BubbleTabItem("基础阶段", iconRes = R.drawable.icon_study_plan_preview_writing),
            BubbleTabItem("强化阶段", iconRes = R.drawable.icon_study_plan_preview_math),
            BubbleTabItem("稳妥院校", iconRes = R.drawable.icon_study_plan_preview_logic)
        ), 0)

        tabView1.setTabs(listOf(
            BubbleTabItem("基础阶段", "06.01-07.01"),
            BubbleTabItem("进阶阶段", "06.01-07.01"),
            BubbleTabItem("刷题阶段", "06.01-07.01"),
            BubbleTabItem("冲刺冲刺", "06.01-07.01"),
        ))
    }

    /**
     * Returning false tells the base activity that this screen does not take part in the event
     * bus.
     */
    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * If the labels arrive before the dialog has ever been shown, this call is what creates it.
     */
    override fun provideEvaluateLabels(list: List<EvaluateLabel>) {
        exitEvaluateDialog.setLabels(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The release comes after super.onDestroy, matching the init in loadData.
        MsgCustomStyleIconCache.release()
    }

    /**
     * Reader callbacks are accepted and ignored.
     */
    override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
    }
}
