/*
 * Hosts a course video player above a tab pager holding a chapter list and, for live courses, an
 * interaction tab. The presenter parses launch intents, fetches course details, prepares sections
 * and builds the share sheet, while a player holder built alongside it pauses, resumes and shows
 * messages on the player. Player events come back through the view callbacks and go on to the
 * chapter fragment. Section events from that fragment come in through
 * OnChapterPlayerEventListener. An app bar layout wrapping the player is kept expanded and locked
 * in landscape or while playing, and teardown in finish runs in a fixed order.
 */
package com.elrelio.logic.module.globalmba.ui

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import androidx.fragment.app.Fragment
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isPortrait
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.OnChapterPlayerEventListener
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CourseChapterFragment
import com.elrelio.logic.module.course.ui.CourseInteractFragment
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaCoursePlayerPresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaCoursePlayerView
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaPlayerHolder
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform.*
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.widget.ShareComponent
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_global_mba_course_player.*
import per.goweii.statusbarcompat.StatusBarCompat

class GlobalMbaCoursePlayerActivity : BaseMvpActivity<GlobalMbaCoursePlayerPresenter>(), GlobalMbaCoursePlayerView,
    OnChapterPlayerEventListener {

    /**
     * Only set inside providePresenter together with the presenter, so it stays null until then;
     * every use goes through a safe call and silently does nothing while it is null.
     */
    private var playerHolder: GlobalMbaPlayerHolder? = null
    override fun providePresenter(): GlobalMbaCoursePlayerPresenter {
        val playerPresenter = GlobalMbaCoursePlayerPresenter(this)
        // The holder shares this presenter instance; initView attaches course_player through it,
        // and that attach is skipped without error if this line has not yet run.
        this.playerHolder = GlobalMbaPlayerHolder(this, playerPresenter)
        return playerPresenter
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_global_mba_course_player
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    /**
     * A new launch intent reuses this activity: its parameters are re-parsed and the presenter
     * starts playback from them; a null intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            presenter?.parseParam(it)
            presenter?.playVideoByNewParam()
        }
    }

    override fun initView() {
        StatusBarCompat.setIconLight(this)
        iv_pause_back.click {
            onBackPressed()
        }
        tv_play_now.click {
            playerHolder?.resume()
        }
        iv_pause_share.click {
            presenter?.setUpShareSheet()
        }
        playerHolder?.attachPlayer(course_player)
        // Starts with the player expanded and its scrolling disabled, whatever the orientation.
        forbidPlayerDrag()
    }

    override fun loadData() {
        presenter?.fetchCourseDetails(courseId)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape always locks the player and hides the status bar spacer; portrait re-enables
        // dragging only when resetPlayerDrag's conditions hold.
        if (newConfig.isLandscape) {
            forbidPlayerDrag()
            status_bar_view.gone()
        } else {
            resetPlayerDrag()
            status_bar_view.visible()
        }
    }

    override fun finish() {
        // Runs before super.finish so that the cache flag is cleared and the chapter player is
        // exited before the holder is destroyed; because chapterFragment is lazy, touching it here
        // creates it if it was never used.
        CourseCacheModel.putInPlayerPage(false)
        chapterFragment.exitPlayer()
        playerHolder?.destroy()
        super.finish()
    }

    override fun onStudyPlanCompleted(result: DxMissionFinishResult) {
        // These overrides only forward to the interface's default bodies, so this screen adds no
        // handling of its own for these chapter events.
        super<OnChapterPlayerEventListener>.onStudyPlanCompleted(result)
    }

    override fun onSectionClick(section: Section) {
        super<OnChapterPlayerEventListener>.onSectionClick(section)
    }

    override fun onSectionChildClick(section: Section) {
        super<OnChapterPlayerEventListener>.onSectionChildClick(section)
    }

    override fun onPlayEndPracticeAndNoteCover(isTimeUp: Boolean, from: Section, to: Section?, notePlayInfo: NotePlayInfo) {
        super<OnChapterPlayerEventListener>.onPlayEndPracticeAndNoteCover(isTimeUp, from, to, notePlayInfo)
    }

    override fun playFinished() {
        super<OnChapterPlayerEventListener>.playFinished()
    }

    override fun onPlayEndPracticeCover(isTimeUp: Boolean, from: Section, to: Section?) {
        super<OnChapterPlayerEventListener>.onPlayEndPracticeCover(isTimeUp, from, to)
    }

    /**
     * Clear-action and list-scroll events are deliberately ignored here.
     */
    override fun onPlayerClearAction() {}

    override fun onSectionListScroll(foldAnim: Boolean, holdAnim: Boolean) {}

    /**
     * Tab order is fixed: the chapter tab is always at index 0. The interact tab is appended
     * second only for live or live-plus-VOD courses, so a VOD-only course gets a single tab.
     */
    override fun provideCourseDetails(course: CourseDetail) {
        val titles = arrayListOf<CharSequence>()
        val fragments = arrayListOf<Fragment>()
        titles.add(getString(R.string.class_detail_tab_index))
        fragments.add(chapterFragment)
        // The interact tab is only shown for live courses
        if (course.isLiveCourse || course.isLiveAndVodCourse) {
            titles.add(getString(R.string.class_detail_tab_interact))
            fragments.add(courseInteractFragment)
        }
        vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
        vp_indicator.setOnTransitionListener(
            MBATabTextTransitionListener(
                this@GlobalMbaCoursePlayerActivity.color(R.color.mba_prompt_text_color),
                this@GlobalMbaCoursePlayerActivity.color(R.color.mba_primary_text_color),
                resources.getDimension(R.dimen.textSizeBig),
                resources.getDimension(R.dimen.textSizeTitle),
                0.5F,
                0.7F, true, true
            )
        )
        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
        indicatorViewPager.adapter = SingleTextAdapter(this, fragments, titles, supportFragmentManager)
        // Tab switches triggered by tapping an indicator are not animated.
        indicatorViewPager.setClickIndicatorAnim(false)
        // The pause-screen share button appears only when the course reports it can be shared.
        iv_pause_share.visible(course.canShare())
    }

    override fun switchSection(section: Section) {
        chapterFragment.switchSection(section)
    }

    override fun prepareLive() {
        playerHolder?.pause()
    }

    override fun prepareMainPlayer(videoInfo: MBAVideoInfo) {
        course_player.setDataSource(videoInfo)
        // Loads the source without starting playback, then expands the app bar so the prepared
        // player is in view.
        course_player.startPlay(autoPlay = false)
        expandPlayer()
    }

    override fun provideInteract(sectionId: Int, srtUrl: String?, ms: Int) {
        // Forwards the subtitle URL and time offset to the interaction fragment; this creates that
        // fragment even for courses that have no interact tab.
        courseInteractFragment.provideSrt(sectionId, srtUrl, ms)
    }

    override fun preparePlayer(section: Section) {
        presenter?.preparePlayer(section)
    }

    override fun processPlayerPause() {
        playerHolder?.pause()
    }

    override fun playReplay(section: Section) {
        playerHolder?.buildReplayMassage(section)
    }

    override fun assignSectionNoCanPlay(section: Section) {
        when {
            // isLiveWait is checked first, so a waiting live section shows the notice with its
            // start time filled in; otherwise an ended live gets the end message, and everything
            // else gets the no-video message.
            section.isLiveWait -> playerHolder?.buildMassage(String.format(getString(R.string.live_waiting_notice), section.startTime))
            section.isLiveEnd -> playerHolder?.buildMassage(getString(R.string.live_end_msg))
            else -> playerHolder?.buildMassage(getString(R.string.course_no_video_now))
        }
    }

    override fun playVideoBegin() {
        chapterFragment.playBegin()
    }

    override fun playVideoPause() {
        chapterFragment.playPause()
    }

    override fun playVideoProgress(progress: Int) {
        chapterFragment.playProgress(progress)
    }

    /**
     * Progress goes to the interaction fragment here, separately from playVideoProgress, which
     * feeds the chapter fragment.
     */
    fun providePlayProgress(progress: Int) {
        courseInteractFragment.providePlayProgress(progress)
    }

    override fun showShareSheet(course: CourseDetail) {
        ShareSheet(this)
            .provideShareTitle(getString(R.string.com_share_course_title))
            .provideShareUrl(course.shareUrl)
            .provideSharePageName(this.viewName())
            .provideShareContent(course.title)
            .provideShareImgUrl(course.imgV440)
            .setShareType(ShareType.URL)
            .showActionBrowser().apply {
                // The enterprise WeChat option is added only on API level 33 or lower.
                if (Build.VERSION.SDK_INT <= 33) {
                    showEWx()
                }
                this.show()
            }
    }

    /**
     * Built on first access, with the presenter's course id and current section id captured at
     * that moment; later changes to the presenter's section are not written back into these
     * arguments.
     */
    private val chapterFragment: CourseChapterFragment by lazy {
        CourseChapterFragment
            .newInstance(this.courseId, 2)
            .apply {
                eventListener = this@GlobalMbaCoursePlayerActivity
                arguments?.putString("sectionId", sectionId)
            }
    }
    private val courseInteractFragment: CourseInteractFragment by lazy {
        CourseInteractFragment.newInstance(this@GlobalMbaCoursePlayerActivity.courseId)
    }

    fun onPlayerNextClick() {
        chapterFragment.onPlayerNextClick()
    }

    fun doShare(videoSharePlatform: VideoSharePlatform) {
        // Does nothing when there is no presenter or no loaded course.
        val course = presenter?.course() ?: return
        ShareComponent(
            context = this,
            shareTitle = getString(R.string.com_share_course_title),
            title = course.title,
            url = course.shareUrl,
            imgUrl = course.imgV440
        ).apply {
            when (videoSharePlatform) {
                Wechat -> shareUrlWechat()
                TimeLine -> shareTimeline()
                CompanyWeChat -> shareEWx()
                Browser -> {
                    try {
                        // Opens the resolved share URL in an external app; if no activity can
                        // handle it, the exception is swallowed and nothing is shown.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(this.realShareUrl))
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the link
                    }
                }
                CopyLink -> {
                    val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    // The resolved share URL, not course.shareUrl, is copied, and then a success
                    // toast is shown.
                    clipboardManager.setText(this.realShareUrl)
                    toastShort(R.string.com_copy_link_success)
                }
                QQ -> shareUrlQQ()
                Weibo -> shareUrlWeibo()
                else -> {}
            }
        }
    }

    fun forbidPlayerDrag() {
        expandPlayer()
        // Expanding comes first so the player is fully shown before scrolling is turned off.
        apl_course_player_content?.disableScroll()
    }

    fun resetPlayerDrag() {
        // Dragging comes back only in portrait while nothing plays; in every other case the layout
        // stays locked.
        if (isPortrait && !course_player.isPlaying()) {
            apl_course_player_content?.enableScroll()
        }
    }

    private fun expandPlayer() {
        apl_course_player_content?.setExpanded(true, true)
    }

    /**
     * Read from the presenter on every access, falling back to an empty string when the presenter
     * or its value is null.
     */
    private val courseId: String
        get() = presenter?.courseId ?: ""

    private val sectionId: String
        get() = presenter?.playSectionId ?: ""
}
