/*
 * Hosts the question-bank screen: one pager page per subject, a project switcher, text and photo
 * search, and a practice-settings dialog. The presenter drives it through the view callbacks:
 * loading subjects builds the pager, and fetching settings opens the dialog. The presenter then
 * feeds difficulties or custom trees back into the dialog. The adapters and dialogs share
 * selection state, so every request sent to the presenter is built from whatever items are
 * currently marked chosen. The current page index is the key that links `presenter.data`, the
 * pager fragments and each subject.
 */
package com.elrelio.logic.module.gk.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.channel.ChannelUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.fitFloat
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.gk.constracts.GKQuesBankPresenter
import com.elrelio.logic.module.gk.constracts.GKQuesBankView
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.question.adapter.CustomQuesSettingAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingDifficultyAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingExamWayAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingKnowSpecialFlagAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingPaperStoreAdapter
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity
import com.elrelio.logic.module.question.ui.QuesSearchActivity
import com.elrelio.logic.module.question.ui.quesSettingCustomDialog
import com.elrelio.logic.module.question.ui.quesSettingDialog
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.ProjectPopup
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.Difficulty
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.api.bean.QuesSettingBean
import com.elrelio.service_lib.api.bean.RequestQuesSettingBody
import com.elrelio.service_lib.api.bean.Subject
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlin.LazyThreadSafetyMode
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.ktx.doOnDismiss

/**
 * MVP fragment whose presenter is created in `providePresenter` and reached through the nullable
 * `presenter`, so each call to it is skipped while it is absent.
 */
@ViewSourceAnnotation(name = "题库页")
class GKQuesBankFragment : BaseMvpFragment<GKQuesBankPresenter>(), GKQuesBankView {

    companion object {
        @JvmStatic
        fun newInstance(): GKQuesBankFragment {
            return GKQuesBankFragment()
        }
    }

    /**
     * Created on first use without synchronization and kept for the fragment's lifetime, so the
     * choices held in these adapters are what the dialog callbacks read back.
     */
    private val paperAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingPaperStoreAdapter() }
    private val knowSpecialFlagAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingKnowSpecialFlagAdapter() }
    private val examWayAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingExamWayAdapter() }
    private val difficultyAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingDifficultyAdapter() }
    private val customQuesAdapter by lazy(LazyThreadSafetyMode.NONE) { CustomQuesSettingAdapter() }
    /**
     * Null until `initViewPager` runs; until then `saveQuesSetting` does nothing.
     */
    private var fragments: MutableList<GKQuesPagerFragment>? = null
    /**
     * Anchored to the project row on first use, so it needs the view to exist by then; picking a
     * project hands it to the presenter.
     */
    private val projectPopup by lazy(LazyThreadSafetyMode.NONE) {
        ProjectPopup(llProjectType) { project: Project -> presenter?.switchProjectItem(project) }
    }

    /**
     * Each access looks the view up again through `requireView`, so these are only usable while
     * the fragment's view exists and throw otherwise.
     */
    private val viewPager: ViewPager
        get() = requireView().findViewById(R.id.viewPager)
    private val vpIndicator: ScrollIndicatorView
        get() = requireView().findViewById(R.id.vp_indicator)
    private val llProjectType: LinearLayout
        get() = requireView().findViewById(R.id.ll_project_type)
    private val tvSearch: TextView
        get() = requireView().findViewById(R.id.tv_search)
    private val ivPhotoSearch: ImageView
        get() = requireView().findViewById(R.id.iv_photo_search)
    private val tvProjectType: TextView
        get() = requireView().findViewById(R.id.tv_project_type)
    private val ivProjectType: ImageView
        get() = requireView().findViewById(R.id.iv_project_type)

    override fun providePresenter(): GKQuesBankPresenter {
        return GKQuesBankPresenter(this)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_ques_setting).background = ShapeBuilder().apply {
            corner(6f)
            solid("#66FFFFFF")
            stroke("#C9D6E5", 0.5f)
        }.build()
        // The click runs behind a login check; the subject sent is the one at the pager's current
        // index in `presenter.data`.
        requireView().findViewById<LinearLayout>(R.id.ll_ques_setting).checkLoginEV(getViewName(), reportEvent = {
            MBA_Click.reportQuesBankFunClick(getViewName(), "刷题设置")
        }, block = {
            // 弹窗-考试方式、内/外、难度等级
            presenter?.quesSetting(presenter?.data?.get(viewPager.currentItem)?.subject)
        })
        llProjectType.click {
            presenter?.processProject()
        }
        tvSearch.click {
            // Passes this screen's view name as the source extra.
            internalStartActivity(requireActivity(), QuesSearchActivity::class.java, mutableListOf<Pair<String, Any?>>("from_source" to getViewName()).toTypedArray())
            MBA_Click.reportQuesBankFunClick(getViewName(), "试题搜索")
        }
        ivPhotoSearch.click {
            val activity = requireActivity()
            val onDenied: () -> Unit = {}
            // Opens photo search only when the camera request comes back with nothing denied; any
            // denial runs the empty `onDenied`.
            XXPermissions.with(activity)
                .permission(PermissionLists.getCameraPermission())
                .interceptor(PermissionInterceptor(activity, getString(R.string.permissions_camera_title), getString(R.string.permissions_camera_content)))
                .request(object : OnPermissionCallback {
                    override fun onResult(grantedList: List<IPermission>, deniedList: List<IPermission>) {
                        if (deniedList.isEmpty()) {
                            cameraGranted()
                        } else {
                            onDenied()
                        }
                    }
                })
            MBA_Click.reportQuesBankFunClick(getViewName(), "拍照搜题")
        }
        // The photo-search entry is hidden on the Huawei channel.
        ivPhotoSearch.visible(!ChannelUtils.isHuawei())
    }

    private fun cameraGranted() {
        internalStartActivity(requireActivity(), PhotoSearchCaptureActivity::class.java, emptyArray<Pair<String, Any?>>())
    }

    override fun loadData() {
        presenter?.fetchProjectList()
    }

    /**
     * Subjects load on first display, and on later displays only when the presenter still holds no
     * data.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(getViewName())
        if (isFirstVisible) {
            presenter?.subject()
        } else {
            if (presenter?.data == null) {
                presenter?.subject()
            }
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stores the page so a rebuilt pager can reopen it; `initViewPager` consumes the value and
        // resets it to -1.
        presenter?.savedPageIndex = viewPager.currentItem
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_gk_ques_bank
    }

    /**
     * Each subject list from the presenter rebuilds the pager and its fragments.
     */
    override fun provideSubject(data: MutableList<Subject>) {
        initViewPager(data)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscriber
    private fun handelEvent(event: BusEvent) {
        when (event.eventId) {
            // This event id only sets a flag on the presenter; the fragment does nothing else with
            // it.
            BusEvent.EVENT_CHECK_QUES_SETTING_GUIDE -> {
                presenter?.needCheckQuesSettingGuide = true
            }
        }
    }

    /**
     * Only the pager fragment the user can see reloads its knowledge data after settings are
     * saved.
     */
    override fun saveQuesSetting() {
        fragments?.forEach {
            if (it.isUserVisible) {
                it.presenter?.knowledge()
            }
        }
    }

    override fun showQuesSettingDialog(quesSetting: QuesSettingBean) {
        examWayAdapter.setNewData(quesSetting.examWayList)
        // The difficulty adapter is emptied first so `refreshDifficulty` copies no choices from a
        // previous subject and starts from the incoming flags.
        difficultyAdapter.setNewData(emptyList())
        refreshDifficulty(quesSetting.difficultyList.toMutableList())
        paperAdapter.setNewData(quesSetting.paperStoreList)
        knowSpecialFlagAdapter.setNewData(quesSetting.knowSpecialFlagList)
        // The callbacks, in order: clear the presenter's custom setting; request difficulties for
        // the chosen papers and flag; request the special tree; save the settings. The save takes
        // the custom tree, the chosen papers and difficulties, the first chosen flag and exam way,
        // and the dialog's special value.
        requireContext().quesSettingDialog(presenter?.data?.get(viewPager.currentItem)?.subjectName, examWayAdapter, difficultyAdapter, paperAdapter, knowSpecialFlagAdapter, quesSetting.examCnt, {
            presenter?.quesCustomSetting = null
        }, {
            presenter?.difficultyList(presenter?.data?.get(viewPager.currentItem)?.subject, paperAdapter.data.filter { it.choiceFlag }.map { it.id }.toMutableList(), knowSpecialFlagAdapter.data.first { it.choiceFlag }.knowSpecialFlag, false)
        }, {
            presenter?.quesSettingSpecialTree(presenter?.data?.get(viewPager.currentItem)?.subject, paperAdapter.data.filter { it.choiceFlag }.map { it.id }.toMutableList())
        }, {
            presenter?.saveQuesSetting(customTree = customQuesAdapter.data,
                requestBody = RequestQuesSettingBody(
                    subjectId = presenter?.data?.get(viewPager.currentItem)?.subject,
                    paperStoreIdList = paperAdapter.data.filter { it.choiceFlag }.map { it.id },
                    knowSpecialFlag = knowSpecialFlagAdapter.data.first { it.choiceFlag }.knowSpecialFlag,
                    difficultyIdList = difficultyAdapter.data.filter { it.choiceFlag }.map { it.difficultyId },
                    examWay = examWayAdapter.data.firstOrNull { it.choiceFlag }?.examWay,
                    examCnt = it)
            )
        }).doOnDismiss {
            // Closing the dialog in any way also clears the custom setting, so it cannot carry
            // over to the next opening.
            presenter?.quesCustomSetting = null
        }.show()
    }

    /**
     * Keeps the choices from the old list by matching `difficultyId`, then unselects every entry
     * whose `ratioNum` is 0. If no entry with a nonzero id is then chosen, the first entry is
     * selected. Example: incoming ids 0, 1 (ratio 5), 2 (ratio 0), with only id 2 chosen before.
     * Id 2 is forced off, so nothing with a nonzero id is chosen, and the entry with id 0 becomes
     * chosen.
     */
    override fun refreshDifficulty(data: MutableList<Difficulty>) {
        data.forEach { difficulty ->
            difficultyAdapter.data.firstOrNull { it.difficultyId == difficulty.difficultyId }?.let {
                difficulty.choiceFlag = it.choiceFlag
            }
            // ratioNum = 0 的，不选中
            if (difficulty.ratioNum == 0) {
                difficulty.choiceFlag = false
            }
        }
        // 处理下都没选的情况，至少选中一个
        if (data.filter { it.difficultyId != 0 }.none { it.choiceFlag }) {
            data.firstOrNull()?.choiceFlag = true
        }
        difficultyAdapter.setNewData(data)
    }

    override fun showQuesCustomSettingDialog(quesSetting: MutableList<KnowSpecialTree>) {
        customQuesAdapter.setNewData(quesSetting)
        requireContext().quesSettingCustomDialog(customQuesAdapter, {
            // 恢复默认
            knowSpecialFlagAdapter.data.forEach {
                // Resets the flag choices so only entries with `knowSpecialFlag == 2` are chosen.
                // The presenter then temporarily stores the custom tree with the current paper and
                // flag choices.
                it.choiceFlag = it.knowSpecialFlag == 2
            }
            knowSpecialFlagAdapter.notifyDataSetChanged()
            presenter?.tempSaveCustom(customQuesAdapter.data, presenter?.data?.get(viewPager.currentItem)?.subject, paperAdapter.data.filter { it.choiceFlag }.map { it.id }.toMutableList(), knowSpecialFlagAdapter.data.first { it.choiceFlag }.knowSpecialFlag)
        }).show()
    }

    private fun initViewPager(data: MutableList<Subject>) {
        // One pager fragment per subject in the same order, so a page index selects both the
        // fragment and `presenter.data` entry.
        fragments = data.map { GKQuesPagerFragment.newInstance(it) } as MutableList
        vpIndicator.setSplitAuto(false)
        vpIndicator.setOnTransitionListener(MBATabTextTransitionListener(requireContext().color(R.color.mba_three_text_color), requireContext().color(R.color.mba_primary_text_color), R.dimen.sp_16.fitFloat, R.dimen.sp_22.fitFloat, selectIsBold = true, normalIsBold = true))
        vpIndicator.setScrollBar(DrawableBar(requireActivity(), R.drawable.shape_iv_tab_scroll_bar_v2))
        IndicatorViewPager(vpIndicator, viewPager).apply {
            setAdapter(QuesPagerAdapter(requireActivity(), data, fragments!!, childFragmentManager))
            // Keeps every other subject page alive off screen; for example, four subjects give a
            // limit of 3.
            setPageOffscreenLimit(data.size - 1)
        }.also { vp ->
            presenter?.let {
                // The saved page is applied once without animation and then cleared, so later
                // rebuilds start from the adapter's default page.
                if (it.savedPageIndex != -1) {
                    viewPager.setCurrentItem(it.savedPageIndex, false)
                    it.savedPageIndex = -1
                }
            }
        }
        // This listener's callbacks are empty, so page changes trigger nothing here.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })
    }

    override fun showProject(show: Boolean, title: String) {
        // The title and its arrow are only updated when the row is shown; the arrow appears only
        // for a non-blank title.
        llProjectType.isVisible = show
        if (show) {
            tvProjectType.text = title
            ivProjectType.isVisible = title.isNotBlank()
        }
    }

    override fun showProjectPopup(list: MutableList<Project>) {
        // Fills the lazily created popup with the latest project list before showing it.
        projectPopup.setNewData(list).show()
    }

    /**
     * Restarts into the activity for the current project type: the global MBA check comes first,
     * then GK, otherwise the main activity. Each branch finishes the current activity with no
     * transition animation and does nothing if the fragment has no activity.
     */
    override fun provideCurProjectItem(project: Project) {
        if (ProjectController.isGlobalMba()) {
            activity?.let {
                internalStartActivity(it, GlobalMbaActivity::class.java, emptyArray<Pair<String, Any?>>())
                it.overridePendingTransition(0, 0)
                it.finish()
            }
        } else if (ProjectController.isGK()) {
            activity?.let {
                internalStartActivity(it, GKMainActivity::class.java, emptyArray<Pair<String, Any?>>())
                it.overridePendingTransition(0, 0)
                it.finish()
            }
        } else {
            activity?.let {
                internalStartActivity(it, MainActivity::class.java, emptyArray<Pair<String, Any?>>())
                it.overridePendingTransition(0, 0)
                it.finish()
            }
        }
    }
}
