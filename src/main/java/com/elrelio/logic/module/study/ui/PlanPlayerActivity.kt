/*
 * Plays the videos of a study plan while showing a chapter tab and a note tab below the player.
 * The presenter parses the launch params, queries the plan details and calls back through the
 * PlanPlayerView methods here. The activity hands all player work to PlayerHolderV2, which is
 * built together with the presenter. When a video ends, the chapter fragment picks the next
 * section and the presenter fetches an end cover. The action chosen on that cover replays the
 * video, opens a question paper or routes to the next section. Notes go through a tag dialog that
 * pauses the player while it is shown.
 */
package com.elrelio.logic.module.study.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.view.View
import androidx.fragment.app.Fragment
import com.elneren.common.ext.color
import com.elneren.common.ext.getSp
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isPortrait
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.dialog.PlusTryDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.PlanPlayerChapterPresenter
import com.elrelio.logic.module.course.new_course.ui.MineNoteFragment
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.course.ui.NotePopupWrapper
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.mdoel.PlanPlayerAction
import com.elrelio.logic.module.player.mdoel.SCREEN_MODEL_NORMAL
import com.elrelio.logic.module.study.OnPlanPlayerEventListener
import com.elrelio.logic.module.study.PlayerHolderV2
import com.elrelio.logic.module.study.constracts.PlanPlayerPresenter
import com.elrelio.logic.module.study.constracts.PlanPlayerView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.NoteTagDialog
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.PlanDetails
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionNoteResp
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.getToMbaUri
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_plan_player.*
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.statusbarcompat.StatusBarCompat

class PlanPlayerActivity : BaseMvpActivity<PlanPlayerPresenter>(), PlanPlayerView ,
    OnPlanPlayerEventListener {

    /**
     * Assigned only in providePresenter, so every use goes through a null-safe call.
     */
    internal var playerHolder: PlayerHolderV2? = null

    /**
     * Lazy, so the course id is read from the presenter once, on first access, and kept from then
     * on; without a presenter it falls back to an empty string.
     */
    private val courseNoteFragment: MineNoteFragment by lazy(LazyThreadSafetyMode.NONE) {
        MineNoteFragment.newInstance(presenter?.getCourseId() ?: "", true, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The status-bar placeholder view is hidden in landscape and shown again in portrait.
        if (newConfig.isLandscape()) {
            status_bar_view.gone()
        } else {
            status_bar_view.visible()
        }
    }

    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored. Otherwise the params are parsed before playVideoByNewParam, so
        // that playback starts from the new intent's values.
        intent ?: return
        presenter?.parseParam(intent)
        presenter?.playVideoByNewParam()
    }

    override fun providePresenter(): PlanPlayerPresenter {
        return PlanPlayerPresenter(this).apply {
            // The holder receives both the activity and the new presenter, and is reassigned every
            // time a presenter is provided.
            playerHolder = PlayerHolderV2(this@PlanPlayerActivity, this)
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_plan_player
    }

    override fun initView() {
        // When opened from a note, the screen is locked to portrait and the player is given the
        // normal screen model.
        if (presenter?.isFromNote() == true) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            mba_player.setScreenModel(SCREEN_MODEL_NORMAL)
        }
        playerHolder?.attachPlayer(mba_player)
        iv_pause_back.click {
            onBackPressed()
        }
        tv_play_now.click {
            // If audio playback is running, the button toggles the audio through the holder;
            // otherwise it resumes the video.
            when {
                AudioPlayback.isRunning -> playerHolder?.toggleAudio(true)
                else -> playerHolder?.resume()
            }
        }
        // 状态栏暗色适配
        StatusBarCompat.setIconLight(this)
    }

    override fun loadData() {
        presenter?.queryPlanDetail()
    }

    override fun provideDetails(details: PlanDetails) {
        initTabView(details)
    }

    override fun postAudioSkip(sectionId: String) {
        AudioActionDispatcher.postSkip(this,sectionId)
    }

    override fun prepareMainPlayer(videoInfo: MBAVideoInfo) {
        // 播放视频
        playerHolder?.startPlay(videoInfo)
        // 展开播放器
        expandPlayer()
    }

    override fun provideSectionNotes(sectionNote: SectionNoteResp) {
        playerHolder?.provideSectionNotes(sectionNote)
    }

    override fun clearSectionNotes() {
        playerHolder?.clearSeekBarPoints()
    }

    override fun playVideoEnd() {
        // The chapter list is refreshed before the next section is looked up. The next section may
        // be null, and it goes to the presenter to build the end cover.
        planChapterFragment.refreshSectionToUI()
        val next = planChapterFragment.findNextSection()
        presenter?.fetchEndCover(next)
    }

    override fun playReplay(section: Section) {
        presenter?.preparePlayer(section)
    }

    override fun switchSection(section: Section) {
        planChapterFragment.switchSection(section)
    }

    /**
     * The lambda runs when the user picks the cover's action. When next is null, every route falls
     * back to cur's path. For example, QUESTION with no next section queries the paper records for
     * cur.sectionRoutePath, then routes to that same path.
     */
    override fun provideEndCover(action: PlanPlayerAction, cur: Section, next: Section?) {
        playerHolder?.attachPlanCoverView(action) {
            when (action) {
                PlanPlayerAction.REPLAY -> playReplay(cur)
                PlanPlayerAction.QUESTION -> {
                    planChapterFragment.presenter?.let {
                        it.queryPaperRecords(next?.sectionRoutePath ?: cur.sectionRoutePath) {
                            MbaRouter.routerWithUrl(next?.sectionRoutePath ?: cur.sectionRoutePath)
                        }
                    }
                }
                else -> {
                    // The next section is routed to first. A datum section is then marked finished
                    // through finishHandouts(next, -1, false), and a mock exam is marked for
                    // refresh.
                    MbaRouter.routerWithUrl(next?.sectionRoutePath ?: cur.sectionRoutePath)
                    // 资料
                    if (next?.isDatum == true) {
                        planChapterFragment.presenter?.finishHandouts(next, -1, false)
                    } else if (next?.isMockExam == true) {
                        planChapterFragment.presenter?.setRefreshSection(next)
                    }
                }
            }
        }
    }

    /**
     * 将最新的状态更新到章节列表
     */
    fun refreshSectionToUI() {
        planChapterFragment.refreshSectionToUI()
    }

    fun onSnap(view: View) {
        // Users who have not joined the plan only get a toast. Everyone else gets the tapped view
        // set as the dialog's tag view, and then the membership check decides how the dialog
        // opens.
        when {
            // 检查是否加入计划
            presenter?.isJoinPlan() == false -> toastShort(R.string.course_not_join_plan)
            else -> {
                noteTagDialog.setTagView(view)
                val plusMember = UserController.isPlusMember()
                // Plus members open the note dialog at once. Other users go through the
                // presenter's trial-count check instead, which may later call back
                // setupPlusTryDialog or setupNoteDialog.
                if (plusMember) {
                    // plus会员直接打开笔记
                    setupNoteDialog()
                }
                // 非plus检查试用
                if (!plusMember) {
                    presenter?.checkTryNoteCount()
                }
            }
        }
    }

    fun onPlayerNextClick() {
        planChapterFragment.processNextSectionClick()
    }

    override fun makeNoteSuccess(newNote: CorrelationNote) {
        notePopupWrapper.onMark()
    }

    override fun displayNotePopup(note: CorrelationNote) {
        notePopupWrapper.apply {
            onNowPlayClick = {
                // The player is paused before the landscape player is launched for result with the
                // note's file id, title and from = 1.
                playerHolder?.pause()
                goActivityForResult(LandVideoPlayerActivity::class.java, 258,
                        "fileId" to note.fileId, "title" to note.title, "from" to 1)
            }
            onMarkOptClick = {
            }
            toVodPop(note)
            show()
        }
    }

    override fun refreshNoteTryLeft(left: Int) {
        courseNoteFragment.refreshNoteTryLeft(left)
    }

    override fun setupPlusTryDialog(left: Int) {
        // Records that the plus alert was shown, then shows the remaining trial count; choosing to
        // try opens the note dialog.
        UserController.savePlayerNotePlusAlert(true)
        plusTryDialog.setLeft(left).tryAction {
            setupNoteDialog()
        }.show()
    }

    override fun uploadNoteSuccess() {
        courseNoteFragment.refreshNoteList()
    }

    override fun setupNoteDialog() {
        noteTagDialog.show()
    }

    private val noteTagDialog: NoteTagDialog by lazy {
        NoteTagDialog(this).apply {
            // Shared by the show, dismiss and callback handlers of this one dialog instance, and
            // reset on every show. Dismissal resumes the player only when the user did not choose
            // edit. After toNote(-1), the player stays paused and its controller stays held.
            var isEdit = false
            doOnShow {
                isEdit = false
                playerHolder?.let {
                    it.showDialogNeedPause()
                    // 不开启自动消失
                    it.holdControllerView()
                }
            }
            doOnDismiss {
                if (!isEdit) {
                    playerHolder?.let {
                        it.dismissDialogNeedResume()
                        it.dismissControllerViewWithDelayed()
                    }
                }
            }
            setOnCallBack(object : NoteTagDialog.NoteTagCallBack {
                override fun onKeyPointClick() {
                    isEdit = false
                    // Key points are sent as note type 1 and doubtful points as type 2.
                    presenter?.toNote(1)
                }

                override fun onDoubtfulPoint() {
                    isEdit = false
                    presenter?.toNote(2)
                }

                override fun onEdit() {
                    isEdit = true
                    presenter?.toNote(-1)
                }
            })
        }
    }

    private val notePopupWrapper: NotePopupWrapper by lazy { NotePopupWrapper(mba_player, this) }

    private val plusTryDialog: PlusTryDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlusTryDialog(this).apply {
            buyAction {
                // The buy action opens the plus center with no extras.
                internalStartActivity(this@PlanPlayerActivity, PlusCenterActivity::class.java, emptyArray())
            }
        }.build()
    }

    /**
     * Builds the title at textSize15 and appends the course count at 10sp only when it is
     * positive. For example, courseCnt 3 gives the tab title followed by "(3)", and courseCnt 0
     * gives the bare title.
     */
    private fun buildNoteTab(activity: PlanPlayerActivity, details: PlanDetails): SpannableStringBuilder {
        return with(SpanUtils().append(activity.getString(R.string.class_detail_tab_note))
        ) {
            setFontSize(activity.resources.getDimension(R.dimen.textSize15).toInt())
            if (details.courseCnt > 0) {
                append("(${details.courseCnt})")
                setFontSize(getSp(10))
            }
            setVerticalAlign(SpanUtils.ALIGN_CENTER)
            create()
        }
    }

    private fun initTabView(details: PlanDetails) {
        // The tab titles and fragments are added in the same order, chapters first and notes
        // second, so that index 0 is the chapter list.
        val tabList = arrayListOf<String>()
        tabList.add(getString(R.string.class_detail_tab_index))
        tabList.add(buildNoteTab(this, details).toString())
        val fragments = arrayListOf<Fragment>()
        fragments.add(planChapterFragment)
        fragments.add(courseNoteFragment)
        vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
        vp_indicator.onTransitionListener = MBATabTextTransitionListener(color(R.color.mba_prompt_text_color)
                , color(R.color.mba_primary_text_color),resources.getDimension(R.dimen.textSizeBig)
                ,resources.getDimension(R.dimen.textSizeTitle), 0.5f, 0.7f, true, true)
        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
        indicatorViewPager.adapter = SingleTextAdapter(this, fragments, tabList, supportFragmentManager)
        // The offscreen limit equals the fragment count, which is 2, so both tabs stay loaded
        // while the user switches between them.
        indicatorViewPager.setPageOffscreenLimit(fragments.size)
        // The outer note id is handed to the note fragment before the starting tab is chosen. The
        // starting tab comes from the presenter, defaults to 0 and is set without animation.
        courseNoteFragment.setOuterNoteId(presenter?.getNoteId() ?: "")
        indicatorViewPager.setCurrentItem(presenter?.outerSwitchTabIndex() ?: 0, false)
    }

    fun resetPlayerDrag() {
        // Dragging is re-enabled only in portrait; in landscape the layout stays locked.
        if (isPortrait()) apl_course_player_content?.enableScroll()
    }

    fun forbidPlayerDrag() {
        // The player is expanded before scrolling is disabled, so it stays fully open while
        // dragging is off.
        expandPlayer()
        apl_course_player_content?.disableScroll()
    }

    override fun preparePlayer(section: Section) {
        presenter?.preparePlayer(section)
    }

    /**
     * 展开播放器
     */
    private fun expandPlayer() {
        apl_course_player_content?.setExpanded(true, true)
    }

    private val planChapterFragment: PlanChapterFragment by lazy {
        // The chapter presenter is built from the dxRole and sectionId launch params. Both are
        // read through stringParam, so a router URI takes precedence over the extras.
        PlanChapterFragment(this) {
            PlanPlayerChapterPresenter(stringParam("dxRole"), it).apply {
                assignSectionId = stringParam("sectionId")
            }
        }
    }

    /**
     * 读取跳转参数，有路由 Uri 时从 Uri 中取值
     */
    private fun stringParam(key: String): String {
        // When a router URI is present, only its query is read and the extras are ignored. For
        // example, a URI carrying sectionId=12 gives "12" even if an extra with that key exists. A
        // missing key gives an empty string on both paths.
        val toMbaUri = intent.getToMbaUri()
        return if (toMbaUri == null) {
            intent?.getStringExtra(key) ?: ""
        } else {
            toMbaUri.getQueryParameter(key) ?: ""
        }
    }

    override fun finish() {
        // The chapter fragment is told the player is exiting and the holder is destroyed before
        // the activity finishes.
        planChapterFragment.exitPlayer()
        playerHolder?.destroy()
        super.finish()
    }

    override fun onBackPressed() {
        // Back navigation goes ahead only when the player's onBackPressed returns true; a false
        // result means the player handled the press itself.
        if (mba_player.onBackPressed()) super.onBackPressed()
    }

    override fun useEventBus() = true

}
