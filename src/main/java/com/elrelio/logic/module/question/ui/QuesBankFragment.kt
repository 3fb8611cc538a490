/*
 * Drives the question-bank tab: a subject pager with a tab indicator, a rotating stats banner,
 * search and photo-search entries, and a practice-settings dialog. onVisible asks the presenter to
 * load data, and the presenter answers through the view callbacks (provideSubject, quesLoopShow,
 * showQuesSettingDialog, refreshDifficulty, showQuesCustomSettingDialog). Every settings request
 * picks its subject from presenter.data at the ViewPager's current index, so the subject list and
 * the pages must share one order. The settings adapters live as long as the fragment, so item
 * choiceFlag state is shared between the main dialog, the custom dialog and the final save. The
 * page index saved in onInvisible is restored by the next initViewPager, and event-bus flags tell
 * the next onVisible what to reload.
 */
package com.elrelio.logic.module.question.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.viewpager.widget.ViewPager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.channel.ChannelUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFitFloat
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.getLocalOnScreen
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.question.adapter.CustomQuesSettingAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingDifficultyAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingExamWayAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingKnowSpecialFlagAdapter
import com.elrelio.logic.module.question.adapter.QuesSettingPaperStoreAdapter
import com.elrelio.logic.module.question.constracts.QuesBankPresenter
import com.elrelio.logic.module.question.constracts.QuesBankView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.Difficulty
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesLooperBean
import com.elrelio.service_lib.api.bean.QuesSettingBean
import com.elrelio.service_lib.api.bean.RequestQuesSettingBody
import com.elrelio.service_lib.api.bean.Subject
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.ktx.doOnDismiss

@ViewSourceAnnotation(name = "题库页")
class QuesBankFragment : BaseMvpFragment<QuesBankPresenter>(), QuesBankView {

    /**
     * Created once per fragment on first use and reused for every dialog, so the choiceFlag values
     * on their items persist and are read back when the dialog confirms.
     */
    private val paperAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingPaperStoreAdapter() }
    private val knowSpecialFlagAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingKnowSpecialFlagAdapter() }
    private val examWayAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingExamWayAdapter() }
    private val difficultyAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesSettingDifficultyAdapter() }
    private val customQuesAdapter by lazy(LazyThreadSafetyMode.NONE) { CustomQuesSettingAdapter() }

    /**
     * One page fragment per subject, in the same order as the subject list, so an index into one
     * is an index into the other; null until subjects arrive.
     */
    private var fragments: List<QuesPagerFragment>? = null

    override fun provideViewRes(): Int = R.layout.fragment_ques_bank

    override fun providePresenter(): QuesBankPresenter = QuesBankPresenter(this)

    companion object {
        // Takes no arguments, so nothing is put into the fragment's arguments.
        @JvmStatic
        fun newInstance(): QuesBankFragment {
            return QuesBankFragment()
        }
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_ques_setting).apply {
            background = ShapeBuilder().apply {
                corner(6f)
                solid("#66FFFFFF")
                stroke("#C9D6E5", 0.5f)
            }.build()
            // The click block only reports the tap; the trailing block asks the presenter for the
            // settings of the subject on the current page.
            checkLoginEV(this@QuesBankFragment.getViewName(), reportEvent = {
                MBA_Click.reportQuesBankFunClick(this@QuesBankFragment.getViewName(), "刷题设置")
            }) {
                // presenter.data is indexed with the pager's currentItem; if data is still null
                // the presenter receives a null subject.
                presenter?.quesSetting(
                    presenter?.data?.get(
                        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                    )?.subject
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tv_search).click {
            internalStartActivity(
                requireActivity(),
                QuesSearchActivity::class.java,
                arrayOf<Pair<String, Any?>>("from_source" to this@QuesBankFragment.getViewName())
            )
            MBA_Click.reportQuesBankFunClick(this@QuesBankFragment.getViewName(), "试题搜索")
        }
        requireView().findViewById<ImageView>(R.id.iv_photo_search).click {
            // The camera permission goes through an interceptor that shows the title and content
            // strings first.
            XXPermissions.with(requireActivity())
                .permission(PermissionLists.getCameraPermission())
                .interceptor(
                    PermissionInterceptor(
                        requireActivity(),
                        getString(R.string.permissions_camera_title),
                        getString(R.string.permissions_camera_content)
                    )
                )
                .request(object : OnPermissionCallback {
                    override fun onResult(
                        grantedList: MutableList<IPermission>,
                        deniedList: MutableList<IPermission>
                    ) {
                        // findSimilar runs only when nothing was denied and the fragment is still
                        // attached, since the callback can arrive after the fragment has left its
                        // activity.
                        if (deniedList.isEmpty() && isAdded) {
                            findSimilar()
                        }
                    }
                })
            // Reported on every tap, whatever the permission outcome.
            MBA_Click.reportQuesBankFunClick(this@QuesBankFragment.getViewName(), "拍照搜题")
        }
        // The photo-search entry is hidden on Huawei channel builds.
        requireView().findViewById<ImageView>(R.id.iv_photo_search).visible(!ChannelUtils.isHuawei())
        requireView().findViewById<ViewFlipper>(R.id.vf).apply {
            // Flips every 3000 ms with the bottom-in and top-out animations; flipping itself
            // starts in quesLoopShow once pages exist.
            setFlipInterval(3000)
            setInAnimation(context, R.anim.bottom_in)
            setOutAnimation(context, R.anim.top_out)
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(getViewName())
        // First visit hides the home popup and loads subjects and banner. Later visits reload
        // subjects only if the earlier load left data null, and the banner only when an event set
        // needRefreshLooper.
        if (isFirstVisible) {
            (activity as? MainActivity)?.hideHomeQuesBankAIPopup()
            presenter?.subject()
            presenter?.quesLoopShow()
        } else {
            if (presenter?.data == null) {
                presenter?.subject()
            }
            if (presenter?.needRefreshLooper == true) {
                presenter?.quesLoopShow()
            }
        }
    }

    /**
     * Rebuilds the banner as three two-line pages: a 12sp grey label, then a 22sp value in the
     * bundled font.
     */
    override fun quesLoopShow(data: QuesLooperBean) {
        val vf = requireView().findViewById<ViewFlipper>(R.id.vf)
        // Old pages are removed first so repeated calls do not stack extra pages.
        vf.removeAllViews()
        val view1 = TextView(requireContext()).apply {
            text =SpanUtils().append("今日刷题")
                .setFontSize(12, true)
                .setForegroundColor(getColor(R.color.mba_second_text_color))
                .append("\n")
                .append(data.todayExamCnt.toString())
                .setForegroundColor(getColor(R.color.mba_primary_text_color))
                .setFontSize(22, true)
                .setTypeface(
                    context.getFontType(
                        "D-DIN-PRO-800-ExtraBold.otf"
                    )
                )
                .also {
                    // The accuracy is appended after a slash only when not blank; todayExamCnt 15
                    // with todayAccuracy "80%" shows "15/80%", a blank accuracy shows just "15".
                    if (!data.todayAccuracy.isNullOrBlank())
                        it.append("/" + data.todayAccuracy)
                            .setForegroundColor(getColor(R.color.mba_second_text_color))
                            .setFontSize(14, true)
                            .setTypeface(
                                context.getFontType(
                                    "D-DIN-PRO-800-ExtraBold.otf"
                                )
                            )
                }
                .create()
        }
        vf.addView(view1)
        val view2 = TextView(requireContext()).apply {
            text =SpanUtils().append("累计刷题")
                .setFontSize(12, true)
                .setForegroundColor(getColor(R.color.mba_second_text_color))
                .append("\n")
                .append(data.examCnt.toString())
                .setForegroundColor(getColor(R.color.mba_primary_text_color))
                .setFontSize(22, true)
                .setTypeface(
                    context.getFontType(
                        "D-DIN-PRO-800-ExtraBold.otf"
                    )
                )
                .also {
                    if (!data.totalAccuracy.isNullOrBlank())
                        it.append("/" + data.totalAccuracy)
                            .setForegroundColor(getColor(R.color.mba_second_text_color))
                            .setFontSize(14, true)
                            .setTypeface(
                                context.getFontType(
                                    "D-DIN-PRO-800-ExtraBold.otf"
                                )
                            )
                }
                .create()
        }
        vf.addView(view2)
        // The third page has no accuracy part.
        val view3 = TextView(requireContext()).apply {
            text = SpanUtils().append("刷题天数")
                .setFontSize(12, true)
                .setForegroundColor(getColor(R.color.mba_second_text_color))
                .append("\n")
                .append(data.examDaysCnt.toString())
                .setForegroundColor(getColor(R.color.mba_primary_text_color))
                .setFontSize(22, true)
                .setTypeface(
                    context.getFontType(
                        "D-DIN-PRO-800-ExtraBold.otf"
                    )
                )
                .create()
        }
        vf.addView(view3)
        // Starts flipping only once, so a refresh keeps the running timer instead of restarting
        // it.
        if (!vf.isFlipping) {
            vf.startFlipping()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stored so that initViewPager can return to this page when subjects are reloaded.
        presenter?.savedPageIndex = requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
    }

    /**
     * Loading is driven by onVisible, not by this hook.
     */
    override fun loadData() {}

    override fun provideSubject(data: List<Subject>) {
        initViewPager(data)
    }

    override fun saveQuesSetting() {
        // After settings are saved, only the page the user is looking at reloads its knowledge
        // data.
        fragments?.forEach {
            if (it.isUserVisible) {
                it.presenter?.knowledge()
            }
        }
    }

    override fun withoutPageIndex(index: Int) {
        // An index at or past the page count is ignored; with no pages yet the count is 0, so
        // every index is ignored. Indicator and pager are moved together.
        if (index < (fragments?.size ?: 0)) {
            requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).setCurrentItem(
                index
            )
            requireView().findViewById<ViewPager>(R.id.viewPager)
                .setCurrentItem(index)
        }
    }

    override fun showQuesSettingDialog(quesSetting: QuesSettingBean) {
        examWayAdapter.setNewData(
            quesSetting.examWayList,
            presenter?.data?.get(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)?.subject
        )
        // Cleared before refreshDifficulty so that no choice from an earlier dialog is copied
        // over; the new selection then comes from the server flags.
        difficultyAdapter.setNewData(listOf())
        refreshDifficulty(quesSetting.difficultyList)
        paperAdapter.setNewData(quesSetting.paperStoreList)
        knowSpecialFlagAdapter.setNewData(quesSetting.knowSpecialFlagList)
        // Callbacks are passed in order: drop the custom setting, re-query difficulties, open the
        // custom knowledge tree, and finally save with the chosen exam count. The save sends
        // chosen paper ids, the first chosen knowledge flag, the chosen difficulty ids, the first
        // chosen exam way and the custom tree from customQuesAdapter.
        requireContext().quesSettingDialog(
            presenter?.data?.get(
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
            )?.subjectName,
            examWayAdapter,
            difficultyAdapter,
            paperAdapter,
            knowSpecialFlagAdapter,
            quesSetting.examCnt,
            {
                presenter?.quesCustomSetting = null
            },
            {
                // Uses the current subject, the ids of all chosen papers and the first chosen
                // knowledge flag; the last argument is false.
                presenter?.difficultyList(
                    presenter?.data?.get(
                        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                    )?.subject,
                    paperAdapter.data.filter { it.choiceFlag }.map { it.id },
                    knowSpecialFlagAdapter.data.first { it.choiceFlag }.knowSpecialFlag,
                    false
                )
            },
            {
                // Opens the custom tree for the current subject, limited to the chosen papers; the
                // result arrives in showQuesCustomSettingDialog.
                presenter?.quesSettingSpecialTree(
                    presenter?.data?.get(
                        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                    )?.subject,
                    paperAdapter.data.filter { it.choiceFlag }.map { it.id })
            }) { examCnt ->
            presenter?.saveQuesSetting(
                customQuesAdapter.data,
                RequestQuesSettingBody(
                    subjectId = presenter?.data?.get(
                        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                    )?.subject,
                    paperStoreIdList = paperAdapter.data.filter { it.choiceFlag }.map { it.id },
                    knowSpecialFlag = knowSpecialFlagAdapter.data.first { it.choiceFlag }.knowSpecialFlag,
                    difficultyIdList = difficultyAdapter.data.filter { it.choiceFlag }.map { it.difficultyId },
                    examWay = examWayAdapter.data.firstOrNull { it.choiceFlag }?.examWay,
                    examCnt = examCnt
                )
            )
        }.doOnDismiss {
            // Dismissal clears the custom setting too, so an unsaved custom tree does not carry
            // into the next dialog.
            presenter?.quesCustomSetting = null
        }.show()
    }

    /**
     * Carries the user's current choice over to a new difficulty list by id, then applies two
     * rules. Example: choice {1 chosen, 2 not}, new list ids 0, 1, 2 with ratioNum 5, 0, 3: id 1
     * copies true but ratio 0 forces false; no nonzero id is chosen, so entry 0 is chosen.
     */
    override fun refreshDifficulty(data: List<Difficulty>) {
        val selectedData = difficultyAdapter.data
        data.forEach { bean ->
            val selectedBean = selectedData.firstOrNull { it.difficultyId == bean.difficultyId }
            selectedBean?.let {
                bean.choiceFlag = it.choiceFlag
            }
            // A difficulty with ratioNum 0 can never stay chosen, even if it was chosen before.
            if (bean.ratioNum == 0) {
                bean.choiceFlag = false
            }
        }
        // Choices on difficultyId 0 do not count here; when no other id is chosen, the first entry
        // in the list is selected.
        if (!data.filter { it.difficultyId != 0 }.any { it.choiceFlag }) {
            data.getOrNull(0)?.choiceFlag = true
        }
        difficultyAdapter.setNewData(data)
    }

    private fun initViewPager(data: List<Subject>) {
        // Page fragments are rebuilt on every call, replacing the earlier list.
        this.fragments = data.map { subject ->
            QuesPagerFragment.newInstance(subject)
        }
        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).setSplitAuto(false)
        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator)
            .setOnTransitionListener(MBATabTextTransitionListener(
            color(requireContext(), R.color.mba_three_text_color),
            color(
                requireContext(),
                R.color.mba_primary_text_color
            ),
            getFitFloat(R.dimen.sp_16),
            getFitFloat(R.dimen.sp_22),
            normalIsBold = true,
            selectIsBold = true
        ))
        // The indicator uses a drawable bar, and its tab text animates between the two colours and
        // the 16sp and 22sp sizes.
        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).setScrollBar(
            DrawableBar(
                requireActivity(),
                R.drawable.shape_iv_tab_scroll_bar_v2
            )
        )
        IndicatorViewPager(
            requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator),
            requireView().findViewById<ViewPager>(R.id.viewPager)
        ).apply {
            //设置适配器
            val adapter = QuesPagerAdapter(requireActivity(), data, fragments!!,childFragmentManager)
            setAdapter(adapter)
            // A limit of size - 1 keeps every subject page alive, so page fragments and their
            // presenters survive swiping away.
            setPageOffscreenLimit(data.size - 1)
            // savedPageIndex -1 means nothing to restore. Example: leaving on page 2 stores 2; the
            // next reload opens page 2 without animation and resets the index to -1.
            if (presenter == null || presenter?.savedPageIndex != -1) {
                requireView().findViewById<ViewPager>(R.id.viewPager)
                    .setCurrentItem(presenter?.savedPageIndex!!, false)
                presenter?.savedPageIndex = -1
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        // Posted so the tab views are laid out before their screen positions are read.
        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).post {
            // Tabs at index 2 and 3 get badge images only if those tabs exist; x = the tab's
            // screen x + right / 2 + 12dp, e.g. screen x 300 and right 120 gives 360 plus 12dp.
            requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).getItemView(2)
                ?.let {
                    requireView().findViewById<ImageView>(R.id.iv_english_ai)
                        .visible()
                    requireView().findViewById<ImageView>(R.id.iv_english_ai)
                        .x = it.getLocalOnScreen()[0].toFloat() + it.right / 2 + getDp(12)
                }
            requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).getItemView(3)
                ?.let {
                    requireView().findViewById<ImageView>(R.id.iv_writing_ai).visible()
                    requireView().findViewById<ImageView>(R.id.iv_writing_ai)
                        .x = it.getLocalOnScreen()[0].toFloat() + it.right / 2 + getDp(12)
                }
        }
    }

    /**
     * No extra work when returning from the background.
     */
    override fun onVisibleState(isFirstVisible: Boolean,isResumeFromBackground:Boolean) {
    }

    /**
     * Registers the fragment on the event bus so handelEvent receives BusEvent posts.
     */
    override fun useEventBus(): Boolean = true

    override fun showQuesCustomSettingDialog(quesSetting: List<KnowSpecialTree>) {
        customQuesAdapter.setNewData(
            quesSetting
        )
        // On confirm, only knowledge flags equal to 2 are marked chosen and the list is redrawn.
        // The presenter then stores the custom tree with the subject, the chosen papers and that
        // flag until the main dialog saves.
        requireContext().quesSettingCustomDialog(customQuesAdapter) {
            knowSpecialFlagAdapter.data.forEach {
                it.choiceFlag = it.knowSpecialFlag == 2
            }
            knowSpecialFlagAdapter.notifyDataSetChanged()
            presenter?.tempSaveCustom(
                customQuesAdapter.data,
                presenter?.data?.get(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)?.subject,
                paperAdapter.data.filter { it.choiceFlag }.map { it.id },
                knowSpecialFlagAdapter.data.first { it.choiceFlag }.knowSpecialFlag
            )
        }.show()
    }

    @Subscriber
    private fun handelEvent(busEvent: BusEvent) {
        // Events 107 and 59 only set a flag, and the banner reloads on the next onVisible; 143
        // sets needCheckQuesSettingGuide on the presenter.
        when (busEvent.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS, BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                presenter?.needRefreshLooper = true
            }
            BusEvent.EVENT_CHECK_QUES_SETTING_GUIDE -> {
                presenter?.needCheckQuesSettingGuide = true
            }
        }
    }

    // 拍照搜题
    private fun findSimilar() {
        PhotoSearchCaptureActivity.start(requireActivity())
    }
}
