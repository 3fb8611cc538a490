/*
 * Shows the question-bank page for a single subject: a header with entry buttons and an optional
 * banner and tile area, above a list of knowledge topics that ends in an explanatory footer.
 * initView copies the subject from the arguments into the presenter, wires the header buttons and
 * attaches the list adapter, with the header, to the RecyclerView. loadData then styles the header
 * by subject id. onVisible asks the presenter to load data, which answers through
 * provideQuesBankBanner and provideKnowledge. The presenter holds the shared state: subjectId, the
 * refresh flags set by bus events, and randomPracticeRecord, which decides between continuing and
 * restarting a random practice.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setHeight
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.clickItemChild
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.mine.ui.MineCollectQuesActivity
import com.elrelio.logic.module.mine.ui.MineWrongQuesActivity
import com.elrelio.logic.module.question.adapter.KnowledgeAdapter
import com.elrelio.logic.module.question.constracts.PaperListType
import com.elrelio.logic.module.question.constracts.QuesPagerPresenter
import com.elrelio.logic.module.question.constracts.QuesPagerView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.RandomParam
import com.elrelio.logic.module.question_v2.model.SpecialPracticeParam
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesBankBanner
import com.elrelio.service_lib.api.bean.QuesTopBean
import com.elrelio.service_lib.api.bean.Subject
import com.youth.banner.loader.ImageLoaderInterface
import com.misalix.router.RouterRegex
import com.misalix.router.addFromParam
import kotlinx.android.synthetic.main.layout_ques_header.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber

private const val SUBJECT_PARAM = "subject"

/**
 * 题库内容界面
 */
class QuesPagerFragment : BaseMvpFragment<QuesPagerPresenter>(), QuesPagerView {
    /**
     * NEED_CHECK_SHOW_AI_HINT lives in the companion, so every instance reads the same value;
     * onVisible only reads it and nothing in this class sets it.
     */
    companion object {
        //判断是否需要指引
        var NEED_CHECK_SHOW_AI_HINT = false

        /**
         * Stores the subject as a Parcelable under the key "subject", the same key initView reads
         * back with getParcelable.
         */
        @JvmStatic
        fun newInstance(subject: Subject) = QuesPagerFragment().apply {
            arguments = bundleOf(
                SUBJECT_PARAM to subject
            )
        }
    }

    /**
     * Holds the 5-second auto-hide coroutine started by showResultTips, so hideAiResultTips can
     * cancel it when the tip is hidden early.
     */
    private var job: Job? = null
    /**
     * Inflated lazily with no parent from the activity, so first access must happen after the
     * fragment is attached; initRV adds this same instance as the adapter header, and later code
     * reaches its children through synthetic ids.
     */
    private val headerView: View by lazy {
        View.inflate(
            activity,
            R.layout.layout_ques_header, null
        )
    }
    /**
     * A single adapter instance; buildKnowledgeAdapter configures this same object and
     * provideKnowledge feeds it data.
     */
    private val knowledgeAdapter: KnowledgeAdapter by lazy {
        KnowledgeAdapter()
    }
    /**
     * Gates the history entry: the history screen is opened from the callback passed to its show
     * method.
     */
    private val dialogQuesLogin: QuesLoginDialog by lazy {
        QuesLoginDialog(requireActivity())
    }

    /**
     * Footer for the knowledge list: a 16dp white strip with two rounded corners, a line of
     * explanatory text, then an empty 120dp view as trailing space. Being lazy, it is always the
     * same view object, so removeFooterView in provideKnowledge can find it and take it off.
     */
    private val footerView by lazy {
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16.dp)
                // The params are set first, then read back as LinearLayout params to add
                // horizontal margins of 12dp.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    setMargins(12.dp, 0, 12.dp, 0)
                }
                background = ShapeBuilder().apply {
                    solid(R.color.colorWhite)
                    // Only two of the four corner radii are nonzero, so the strip is rounded on
                    // one edge only.
                    corner(0f, 0f, 16f, 16f)
                }.build()
            }.also {
                addView(it)
            }
            TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setLineSpacing(0F, 1.2f)
                // Same cast-and-modify step as above; here it gives 22dp side margins and a 12dp
                // top gap.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    setMargins(22.dp, 12.dp, 22.dp, 0)
                }
                setTextSize(12f)
                setTextColor(requireContext().color(R.color.mba_prompt_text_color))
                text = requireContext().getString(R.string.ques_back_special_project_explanation)
            }.also {
                addView(it)
            }
            View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    120.dp
                )
            }.also {
                addView(it)
            }
        }
    }

    override fun providePresenter(): QuesPagerPresenter {
        return QuesPagerPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_ques_pager
    }

    /**
     * Runs before loadData. The subject id is stored as a string and falls back to "0" when the
     * argument or its id is missing. The custom question bank is looked up from UserController by
     * that same id string.
     */
    override fun initView() {
        arguments?.let {
            presenter?.subject = it.getParcelable(SUBJECT_PARAM)
            // For example, a subject whose id is 4 becomes "4", which loadData later uses to pick
            // the writing-practice header.
            val subjectId = presenter?.subject?.subject?.toString() ?: "0"
            presenter?.subjectId = subjectId
            presenter?.subjectName = presenter?.subject?.subjectName ?: ""
            presenter?.quesBankId = UserController.practiceCustomQuesBank(subjectId)
        }

        // Header click listeners are wired before initRV attaches the header to the list.
        buildEntryAdapter()
        initRV()
    }

    /**
     * Subject "4" hides the wrong-questions entry and shows v_stub in its place; the two
     * visibilities are always opposite. Subjects "4" and "3" get the alternate background with
     * their own title image and subtitle, and every other id gets the default set.
     */
    override fun loadData() {
        view?.findViewById<StateLayout>(R.id.stateLayout)?.showContent()
        headerView.run {
            tv_wrong.isVisible = presenter?.subjectId != "4"
            v_stub.isVisible = !tv_wrong.isVisible
            //特殊练习改版头部
            if (presenter?.subjectId == "4") {
                iv_special_bg.setImageResource(R.drawable.shape_ques_pager_special_practice_bg_1)
                title_1.setImageResource(R.drawable.ic_special_write_title)
                tv_desc.text = "精准评分，逐句精批"
            } else if (presenter?.subjectId == "3") {
                iv_special_bg.setImageResource(R.drawable.shape_ques_pager_special_practice_bg_1)
                title_1.setImageResource(R.drawable.ic_special_english_title)
                tv_desc.text = "主观题AI批改，精准评分"
            } else {
                iv_special_bg.setImageResource(R.drawable.shape_ques_pager_special_practice_bg)
                title_1.setImageResource(R.drawable.ic_special_title)
                tv_desc.text = getString(R.string.ques_special_quick_subhead)
            }
        }
    }

    /**
     * The AI tip shows only when the shared flag is on, the subject is "3" or "4", and the
     * preference "view_ques_ai_result" is still false. showResultTips writes that preference to
     * true, so the tip appears at most once until the preference is cleared. On first visibility
     * the random record, knowledge tree and banner all load; after that, only the parts whose
     * refresh flags are set reload.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportTabNavigationDisplay(presenter?.subjectName, parentFragment?.getViewName())
        if (NEED_CHECK_SHOW_AI_HINT && (presenter?.subjectId == "4" || presenter?.subjectId == "3")) {
            if (!SPUtils.getInstance().getBoolean("view_ques_ai_result", false)) {
                showResultTips()
            }
        }
        if (isFirstVisible) {
            presenter?.syncRandomPracticeRecord()
            presenter?.knowledge()
            presenter?.quesBankBanner()
        } else {
            if (presenter?.needRefreshRandom == true) {
                presenter?.syncRandomPracticeRecord()
            }
            if (presenter?.needRefreshKnowledge == true) {
                presenter?.knowledge()
            }
        }
    }

    /**
     * Hiding the page also hides the AI tip and cancels its timer.
     */
    override fun onInvisible() {
        super.onInvisible()
        hideAiResultTips()
    }

    override fun onVisibleState(isFirstVisible: Boolean, isResumeFromBackground: Boolean) {
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Events 77, 107 and 59 mark both the random-practice record and the knowledge tree for reload
     * on the next onVisible. Event 107 also drops the cached knowledgeData.
     */
    @Subscriber
    private fun handelEvent(busEvent: BusEvent) {
        when (busEvent.eventId) {
            BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED, BusEvent.EVENT_LOGIN_SUCCESS, BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                if (busEvent.eventId == BusEvent.EVENT_LOGIN_SUCCESS) {
                    presenter?.knowledgeData = null
                }
                presenter?.needRefreshRandom = true
                presenter?.needRefreshKnowledge = true
            }
        }
    }

    /**
     * The top area stays hidden, and the method returns early, when the bean is null or both its
     * banner and tile lists are empty.
     */
    override fun provideQuesBankBanner(quesTopBean: QuesTopBean?) {
        headerView.run {
            requireView().findViewById<LinearLayout>(R.id.ll_top).isVisible =
                (!quesTopBean?.bannerList.isNullOrEmpty() || !quesTopBean?.tileList.isNullOrEmpty()) && quesTopBean != null
            if (requireView().findViewById<LinearLayout>(R.id.ll_top).isGone) return
            // All sizes are fractions of the screen width minus 24dp. Example: with realWidth =
            // 1000px, the banner height is 433, the tile-only row height is 202, the banner width
            // is 506 and containW is 494.
            val realWidth = context.getScreenWidth() - 24.dp
            //banner 高度
            val bh = (realWidth * 0.433).toInt()
            //没有 banner 时顶部区域的高度
            val tileHSingle = (realWidth * 0.202).toInt()
            //banner 宽度
            val tileW = (realWidth * 0.506f).toInt()
            // containW is the width left beside the banner for the tile column.
            val containW = realWidth - tileW
            //顶部区域高度
            requireView().findViewById<LinearLayout>(R.id.ll_top)
                .setHeight(if (!quesTopBean?.bannerList.isNullOrEmpty()) bh else tileHSingle)
            banner.isVisible = !quesTopBean?.bannerList.isNullOrEmpty()
            ll_tile.isVisible = !quesTopBean?.tileList.isNullOrEmpty()
            // With a banner, tiles stack vertically in the column next to it; without one, they
            // lie side by side across the full row.
            ll_tile.orientation =
                if (!quesTopBean?.bannerList.isNullOrEmpty()) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                //banner
                banner.layoutParams = LinearLayout.LayoutParams(
                    tileW,
                    bh
                )
                // The listener indexes bannerList by page position, routes to that item's URL,
                // then reports the click with the item's name (empty if null) and id.
                banner.setOnBannerListener {
                    quesTopBean?.bannerList!![it].let {
                        MbaRouter.routerWithUrl(it.relaUrl)
                        val viewActivity = parentFragment?.getViewName() ?: ""
                        it.run {
                            MBA_Click.reportAdClick(
                                "固定运营位",
                                viewActivity,
                                "banner",
                                name ?: "", id.toString()
                            )
                        }
                    }
                }
                    .setImageLoader(BannerImageLoader())
                    .setIndicatorGravity(7)
                    .setImages(quesTopBean?.bannerList.orEmpty())
                    .start()
            }
            if (!quesTopBean?.tileList.isNullOrEmpty()) {
                when {
                    !quesTopBean?.bannerList.isNullOrEmpty() -> {
                        //与 banner 并排时留出左边距
                        ll_tile.setPaddingLeft(12.dp)
                    }
                    else -> {
                        //此时可以占用图块的整个宽度
                        ll_tile.setPaddingLeft(0)
                    }
                }
                // Clearing old tiles first keeps repeated banner responses from piling up
                // duplicate image views.
                ll_tile.removeAllViews()

                val size = quesTopBean?.tileList?.size ?: 0
                quesTopBean?.tileList?.forEachIndexed { index, banner ->
                    val imageView = ImageView(requireContext())
                    // Beside a banner, each tile fills the column width and is (containW - 12dp) *
                    // 0.435 tall; for example, (494 - 36) * 0.435 ≈ 199px when 12dp is 36px.
                    // Without a banner, a single tile takes half the row width.
                    val params = if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ((containW - 12.dp) * 0.435f).toInt()//按比例
                        )
                    } else {
                        LinearLayout.LayoutParams(
                            if (size == 1) (imageView.context.getScreenWidth() - 24.dp) / 2 else 0,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                    // With no banner and exactly two tiles, both have width 0 and weight 1, so
                    // they split the row equally.
                    if (quesTopBean?.bannerList.isNullOrEmpty() && size == 2)
                        params.weight = 1f
                    //首个图块与后面的图块之间留出间距
                    if (index == 0) {
                        if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                            params.setMargins(0, 0, 0, if (quesTopBean?.tileList?.size == 1) 0 else 12.dp)
                        } else {
                            params.setMargins(0, 0, 12.dp, 0)
                        }
                    }
                    imageView.layoutParams = params
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    imageView.loadImage(banner.appImg5490)
                    // If the tile URL's path matches the exam route, the tap starts random
                    // practice. With a saved record it asks whether to continue or restart;
                    // without one it checks with id "0" and no cache, then starts a fresh exam.
                    // Any other URL is routed with a source parameter added.
                    imageView.click {
                        if (RouterRegex.EXAM.isMatch(Uri.parse(banner.relaUrl).path)) {
                            if (presenter?.randomPracticeRecord != null) {
                                showRandomPracticeGoonDialog()
                            } else {
                                presenter?.checkQuesExist("0", false) {
                                    startRandomPracticeExam(false)
                                }
                            }
                        } else {
                            MbaRouter.routerWithUrl(banner.relaUrl, urlInterceptor = {
                                it?.addFromParam("题库页")
                            })
                        }
                    }
                    ll_tile.addView(imageView)
                }
            }
        }
    }

    /**
     * The empty view shows only when data is null; a non-null tree with an empty subList shows no
     * empty view and no footer. Removing the footer before adding it back keeps at most one footer
     * in the list.
     */
    override fun provideKnowledge(data: KnowSpecialTree?) {
        view?.findViewById<LinearLayout>(R.id.empty_ll)?.visibility = if (data == null) View.VISIBLE else View.GONE
        knowledgeAdapter.setNewData(data?.subList)
        knowledgeAdapter.removeFooterView(footerView)
        if (!data?.subList.isNullOrEmpty()) {
            knowledgeAdapter.addFooterView(footerView)
        }
        headerView.let {
            view?.findViewById<TextView>(R.id.tv_ques_all_count)?.visibility =
                if (data == null) View.GONE else View.VISIBLE
            // Shows the two counts as "exam/all", for example "120/500"; the view is hidden when
            // data is null.
            view?.findViewById<TextView>(R.id.tv_ques_all_count)?.text = "${data?.quesCntExam}/${data?.quesCntAll}"
        }
    }

    /**
     * Rebinds every row from the adapter's current data without replacing that data.
     */
    override fun refreshKnowledge() {
        knowledgeAdapter.notifyDataSetChanged()
    }

    /**
     * Intentionally empty: a refreshed random record needs no UI change here.
     */
    override fun provideRefreshRandomPracticeRecord(record: PaperRecordModel?) {
    }

    /**
     * Switches the state layout to content once the knowledge request has finished.
     */
    override fun provideKnowledgeFinish() {
        view?.findViewById<StateLayout>(R.id.stateLayout)?.showContent()
    }

    /**
     * setHeaderAndEmpty(true) keeps the header visible even when the list has no items.
     */
    private fun initRV() {
        requireView().findViewById<RecyclerView>(R.id.rv_ques_pager).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_ques_pager).adapter = buildKnowledgeAdapter().apply {
            setHeaderAndEmpty(true)
            // The header and the adapter outlive the page's view: a re-created view keeps the header already added.
            if (headerLayoutCount == 0) addHeaderView(headerView)
        }
    }

    /**
     * Four header entries. Past papers opens directly after setting PaperListType to 0. Wrong
     * questions and favorites run only after checkLoginEV passes, and history opens from the
     * dialogQuesLogin callback. The click report for history is sent on every tap, while the
     * reports for wrong questions and favorites are sent only inside the login callback.
     */
    private fun buildEntryAdapter() {
        headerView.run {
            tv_real.click {
                activity?.let {
                    PaperListType.type = PaperListType.EXAM
                    internalStartActivity(it, PastPapersActivity::class.java, "subject" to presenter?.subject)
                }
                MBA_Click.reportQuesBankFunClick("题库页", "历年真题")
            }
            tv_wrong.click {
                context?.checkLoginEV("题库页") {
                    internalStartActivity(
                        requireActivity(),
                        MineWrongQuesActivity::class.java,
                        "subject_id" to presenter?.subjectId, "from_source" to this@QuesPagerFragment.getViewName()
                    )
                    MBA_Click.reportQuesBankFunClick("题库页", "我的错题")
                }
            }
            tv_collect.click {
                context?.checkLoginEV("题库页") {
                    context?.let {
                        internalStartActivity(it, MineCollectQuesActivity::class.java, "subject_id" to presenter?.subjectId)
                    }
                    MBA_Click.reportQuesBankFunClick("题库页", "我的收藏")
                }
            }
            tv_history.click {
                // Hides the AI tip first so it does not stay over the header while the dialog is
                // up.
                hideAiResultTips()
                dialogQuesLogin.show {
                    internalStartActivity(
                        requireActivity(),
                        QuesHistoryActivity::class.java,
                        "subject_id" to presenter?.subjectId,
                    )
                }
                MBA_Click.reportQuesBankFunClick("题库页", "做题记录")
            }
        }
    }

    /**
     * INVISIBLE keeps the tip's layout space, so hiding it does not shift the header.
     */
    private fun hideAiResultTips() {
        val view = headerView.findViewById<ImageView>(R.id.iv_view_ai_result)
        view.visibility = View.INVISIBLE
        job?.cancel()
    }

    /**
     * The preference is written as soon as the tip appears, not when it is dismissed. The job runs
     * in lifecycleScope, so it ends with the fragment's lifecycle even if it is never cancelled.
     */
    private fun showResultTips() {
        val view = headerView.findViewById<ImageView>(R.id.iv_view_ai_result)
        view.visibility = View.VISIBLE
        SPUtils.getInstance().put("view_ques_ai_result", true)
        job = lifecycleScope.launch {
            delay(5000)
            hideAiResultTips()
        }
    }

    /**
     * A whole-item click and a click on the practice icon or the record label all go through
     * onKnowledgeClick; a position with no item is ignored.
     */
    private fun buildKnowledgeAdapter(): KnowledgeAdapter {
        return knowledgeAdapter.apply {
            onItemKnowledgeClick = {
                onKnowledgeClick(this@QuesPagerFragment, it)
            }
            clickItemChild { _, v, pos ->
                val item = getItem(pos) ?: return@clickItemChild
                when (v.id) {
                    R.id.iv_knowledge_practice,
                    R.id.tv_record_label -> {
                        onKnowledgeClick(this@QuesPagerFragment, item)
                    }
                }
            }
        }
    }

    /**
     * A topic with a local record that is not a service record asks whether to continue (cache
     * enabled) or restart (cache disabled, and the local record deleted). Every other topic starts
     * fresh without cache. The sub-name passed on is the first child's name, or null if the topic
     * has no children.
     */
    private fun onKnowledgeClick(context: QuesPagerFragment, it: KnowSpecialTree) {
        if (it.recorded && !it.serviceRecord) {
            buildTitleDialog(
                context.requireActivity(),
                R.string.ques_exam_goon_alert,
                R.string.ques_exam_goon,
                R.string.ques_exam_restart,
                {
                    context.startKnowExam(
                        it.knowSpecialId,
                        it.knowSpecialName,
                        it.subList?.firstOrNull()?.knowSpecialName,
                        true
                    )
                },
                {
                    context.startKnowExam(
                        it.knowSpecialId,
                        it.knowSpecialName,
                        it.subList?.firstOrNull()?.knowSpecialName,
                        false
                    )
                    // The delete runs right after startKnowExam is called, while that call may
                    // still be waiting on its existence check.
                    context.presenter?.deleteSubjectExamRecord(it.knowSpecialId)
                },
            )?.show()
        } else {
            context.startKnowExam(
                it.knowSpecialId,
                it.knowSpecialName,
                it.subList?.firstOrNull()?.knowSpecialName,
                false
            )
        }
    }

    /**
     * A null id does nothing. Navigation happens only inside the callback of checkQuesExist, which
     * receives the id as a string and the cache flag; the exam then opens with the knowledge store
     * type, the topic parameters and the source label.
     */
    private fun startKnowExam(knowSpecialId: Int?, knowSpecialName: String?, knowSpecialSubName: String?, enableCache: Boolean) {
        knowSpecialId?.let {
            presenter?.checkQuesExist(
                knowSpecialId.toString(),
                enableCache,
            ) {
                QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_KNOW)
                    .packParams(
                        SpecialPracticeParam(
                            knowSpecialId, knowSpecialName,
                            knowSpecialSubName
                        )
                    )
                    .enableCache(enableCache)
                    .formSource("专项练习")
                    .navigation()
            }
        }
    }

    /**
     * Continue reopens the cached session. Restart deletes the random-practice record first and
     * starts a fresh exam only in the callback of that delete, so the new session never sees the
     * old record.
     */
    private fun showRandomPracticeGoonDialog() {
        activity?.let {
            MessageDialog(it)
                .setTitle(getString(R.string.ques_exam_goon_alert))
                .setConformText(getString(R.string.ques_exam_goon))
                .setCancelText(getString(R.string.ques_exam_restart))
                .onConform {
                    dismiss()
                    startRandomPracticeExam(true)
                }.onCancel {
                    dismiss()
                    presenter?.deleteRandomPracticeRecord {
                        startRandomPracticeExam(false)
                    }
                }.show()
        }
    }

    /**
     * Opens a random-practice exam for the current subject; the subject id falls back to an empty
     * string when the presenter is missing.
     */
    private fun startRandomPracticeExam(isCache: Boolean) {
        QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_RANDOM_PRACTICE)
            .enableCache(isCache)
            .formSource("随机练习")
            .packParams(RandomParam(presenter?.subjectId ?: ""))
            .navigation()
    }

    /**
     * Each banner page inflates the item layout and loads the banner's image into iv_banner; paths
     * that are not QuesBankBanner objects leave the page blank.
     */
    inner class BannerImageLoader : ImageLoaderInterface<View> {
        override fun createImageView(context: Context): View {
            return LayoutInflater.from(context).inflate(
                R.layout.layout_ques_bank_banner_item,
                null,
                false
            )
        }

        override fun displayImage(context: Context?, path: Any?, iv: View?) {
            (path as? QuesBankBanner)?.let {
                iv?.findViewById<ImageView>(R.id.iv_banner)?.loadImage(it.appImg5490)
            }
        }
    }
}
