/*
 * Shows the question-bank tab for one subject: a header with entry buttons, an operating area of
 * banners and tiles, a one-time AI hint, and a list of knowledge specials with a footer.
 * `newInstance` stores the subject in the arguments, and `initView` copies it into the presenter.
 * The presenter loads data and hands it back through the `provide*` callbacks, which fill the
 * header and the adapter. Bus events only set refresh flags; the reload happens on the next
 * `onVisible`. Starting an exam always goes through `presenter.checkQuesExist` before
 * `QuestionBackRouter` navigates.
 */
package com.elrelio.logic.module.gk.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.screenWidth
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
import com.elrelio.logic.module.gk.constracts.GKQuesPagerPresenter
import com.elrelio.logic.module.gk.constracts.GKQuesPagerView
import com.elrelio.logic.module.mine.ui.MineCollectQuesActivity
import com.elrelio.logic.module.mine.ui.MineWrongQuesActivity
import com.elrelio.logic.module.question.adapter.KnowledgeAdapter
import com.elrelio.logic.module.question.ui.QuesHistoryActivity
import com.elrelio.logic.module.question.ui.QuesLoginDialog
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
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesBankBanner
import com.elrelio.service_lib.api.bean.QuesTopBean
import com.elrelio.service_lib.api.bean.Subject
import com.youth.banner.loader.ImageLoaderInterface
import com.misalix.router.RouterRegex
import com.misalix.router.addFromParam
import kotlinx.android.synthetic.main.fragment_ques_pager.*
import kotlinx.android.synthetic.main.layout_gk_ques_header.*
import kotlinx.android.synthetic.main.layout_gk_ques_header.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber

private const val SUBJECT_PARAM = "subject"

class GKQuesPagerFragment : BaseMvpFragment<GKQuesPagerPresenter>(), GKQuesPagerView {
    /**
     * Inflated once with no parent and added to the adapter as its header in `initRV`. It is a
     * fragment property, so it outlives the view, and `onDestroyView` detaches it from the
     * adapter. `LazyThreadSafetyMode.NONE` skips synchronisation, so it must only be touched from
     * one thread.
     */
    private val headerView by lazy(LazyThreadSafetyMode.NONE) {
        View.inflate(activity, R.layout.layout_gk_ques_header, null)
    }

    /**
     * A single adapter per fragment instance is reused for every data load;
     * `buildKnowledgeAdapter` attaches its click handlers to this same object.
     */
    private val knowledgeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        KnowledgeAdapter()
    }

    /**
     * Holds the 5-second auto-hide timer started by `showResultTips`. `hideAiResultTips` and
     * `onDestroyView` cancel it, so it never fires on a hidden or destroyed header.
     */
    private var job: Job? = null

    /**
     * Built on the first history click; `requireActivity()` throws if that first access happens
     * while the fragment is detached.
     */
    private val dialogQuesLogin by lazy(LazyThreadSafetyMode.NONE) {
        QuesLoginDialog(requireActivity())
    }

    override fun providePresenter(): GKQuesPagerPresenter = GKQuesPagerPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_ques_pager

    /**
     * Both `buildEntryAdapter` and `initRV` work on the same lazily inflated `headerView`. Click
     * listeners are set first, and then the header is attached to the list.
     */
    override fun initView() {
        arguments?.let {
            presenter?.subject = it.getParcelable(SUBJECT_PARAM)
            // The subject id is kept as a string, for example numeric subject 4 becomes "4". A
            // missing subject or a null id falls back to "0", which later picks the default header
            // style.
            val subjectId = presenter?.subject?.subject?.toString() ?: "0"
            presenter?.subjectId = subjectId
            presenter?.subjectName = presenter?.subject?.subjectName ?: ""
            // The custom question bank is looked up with the same string id, so the "0" fallback
            // is also used here.
            presenter?.quesBankId = UserController.practiceCustomQuesBank(subjectId)
        }

        buildEntryAdapter()
        initRV()
    }

    override fun loadData() {
        stateLayout?.showContent()
        // Only ids "4" and "3" get the alternate background, their own title image and fixed text.
        // Every other id, including the "0" fallback, uses the default background and the string
        // resource.
        when (presenter?.subjectId) {
            "4" -> {
                headerView.iv_special_bg.setImageResource(R.drawable.shape_ques_pager_special_practice_bg_1)
                headerView.title_1.setImageResource(R.drawable.ic_special_write_title)
                headerView.tv_desc.text = "精准评分，逐句精批"
            }
            "3" -> {
                headerView.iv_special_bg.setImageResource(R.drawable.shape_ques_pager_special_practice_bg_1)
                headerView.title_1.setImageResource(R.drawable.ic_special_english_title)
                headerView.tv_desc.text = "主观题AI批改，精准评分"
            }
            else -> {
                headerView.iv_special_bg.setImageResource(R.drawable.shape_ques_pager_special_practice_bg)
                headerView.title_1.setImageResource(R.drawable.ic_special_title)
                headerView.tv_desc.text = getString(R.string.ques_special_quick_subhead)
            }
        }
    }

    override fun provideRefreshRandomPracticeRecord(record: PaperRecordModel?) {
    }

    override fun onVisibleState(isFirstVisible: Boolean, isResumeFromBackground: Boolean) {
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportTabNavigationDisplay(
            presenter?.subjectName,
            parentFragment?.getViewName()
        )

        // The hint appears only when the global flag is on, the subject is "3" or "4", and the
        // stored preference is still false. `showResultTips` writes true, so the hint shows at
        // most once while that preference is kept.
        if (NEED_CHECK_SHOW_AI_HINT && (presenter?.subjectId == "4" || presenter?.subjectId == "3") && !SPUtils.getInstance().getBoolean("view_ques_ai_result", false)) {
            showResultTips()
        }

        // The first visibility loads the random-practice record, the knowledge tree and the
        // banner. Later visibilities reload only what the event flags request, and the banner is
        // never reloaded.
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

    override fun onInvisible() {
        super.onInvisible()
        // Leaving the tab hides the hint and cancels its timer, so the timer cannot fire while the
        // tab is off screen.
        hideAiResultTips()
    }

    override fun useEventBus(): Boolean = true

    @Subscriber
    private fun handelEvent(event: BusEvent) {
        // These three ids only mark data as stale; nothing reloads until the next `onVisible`. Id
        // 107 also drops the cached `knowledgeData` before setting the flags.
        when (event.eventId) {
            BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED,
            BusEvent.EVENT_LOGIN_SUCCESS,
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                if (event.eventId == BusEvent.EVENT_LOGIN_SUCCESS) {
                    presenter?.knowledgeData = null
                }
                presenter?.needRefreshRandom = true
                presenter?.needRefreshKnowledge = true
            }
        }
    }

    override fun provideQuesBankBanner(quesTopBean: QuesTopBean?) {
        val headerView = headerView

        fun initBannerAndTile() {
            // The whole top area is hidden when both the banner list and the tile list are null or
            // empty, and the layout work below is skipped.
            ll_top.visibility =
                if (!quesTopBean?.bannerList.isNullOrEmpty() || !quesTopBean?.tileList.isNullOrEmpty()) View.VISIBLE else View.GONE
            if (ll_top.visibility == View.GONE) return

            // Every size is derived from the screen width minus 24dp. For example, at 1080px width
            // and density 3 the usable width is 1008px. That gives bannerH 436, tileH 203 and
            // bannerW 510, which leaves tileW 498 for the tile column.
            val bannerH = ((headerView.context.screenWidth - 24.dp) * 0.433).toInt()
            val tileH = ((headerView.context.screenWidth - 24.dp) * 0.202).toInt()
            val bannerW = ((headerView.context.screenWidth - 24.dp) * 0.506f).toInt()
            val screenW = headerView.context.screenWidth - 24.dp
            val tileW = screenW - bannerW
            // The container takes the banner height when banners exist. Otherwise it is only as
            // tall as a single tile row.
            ll_top.setHeight(if (!quesTopBean?.bannerList.isNullOrEmpty()) bannerH else tileH)
            headerView.banner.visibility =
                if (!quesTopBean?.bannerList.isNullOrEmpty()) View.VISIBLE else View.GONE
            headerView.ll_tile.visibility =
                if (!quesTopBean?.tileList.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Tiles stack beside the banner when there is one, otherwise they lie in a row
            headerView.ll_tile.orientation =
                if (!quesTopBean?.bannerList.isNullOrEmpty()) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                headerView.banner.layoutParams = LinearLayout.LayoutParams(
                    bannerW,
                    bannerH
                )
                // The listener receives the banner position and indexes into the same `bannerList`
                // passed to `setImages`. It routes to that banner's URL and reports the click with
                // its name and id.
                headerView.banner.setOnBannerListener {
                    val bannerItem = quesTopBean?.bannerList!![it]
                    MbaRouter.routerWithUrl(bannerItem.relaUrl)
                    MBA_Click.reportAdClick(
                        "固定运营位",
                        parentFragment?.getViewName() ?: "",
                        "banner",
                        bannerItem.name ?: "",
                        bannerItem.id.toString()
                    )
                }
                    .setImageLoader(BannerImageLoader())
                    .setIndicatorGravity(7)
                    .setImages(quesTopBean?.bannerList.orEmpty())
                    .start()
            }
            if (!quesTopBean?.tileList.isNullOrEmpty()) {
                headerView.ll_tile
                    .apply {
                        if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                            // The 12dp left padding creates the gap between the banner and the
                            // tile column; in row layout the tiles start at the edge.
                            setPaddingLeft(12.dp)
                        } else {
                            setPaddingLeft(0)
                        }
                    }
                // Old tiles are removed first, so a repeated banner callback does not stack
                // duplicate tiles.
                headerView.ll_tile.removeAllViews()
                val tileList = quesTopBean?.tileList
                val size = tileList?.size ?: 0
                tileList?.forEachIndexed { index, tile ->
                    headerView.ll_tile.addView(
                        ImageView(requireContext())
                            .apply {
                                // A tile beside a banner fills the column width, with height
                                // (tileW − 12dp) × 0.435; for example (498 − 36) × 0.435 gives
                                // 200px. In row layout a single tile is half the screen wide, and
                                // otherwise width is 0 and left to weights.
                                val tileLP: LinearLayout.LayoutParams
                                if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                                    tileLP = LinearLayout.LayoutParams(
                                        -1,
                                        ((tileW - 12.dp) * 0.435f).toInt()
                                    )
                                } else {
                                    tileLP = if (size == 1) {
                                        LinearLayout.LayoutParams(context.screenWidth / 2, -1)
                                    } else {
                                        LinearLayout.LayoutParams(0, -1)
                                    }
                                }
                                // The weight of 1 is applied only when exactly two tiles share the
                                // row without a banner, which splits the row evenly.
                                if (quesTopBean?.bannerList.isNullOrEmpty() && size == 2) {
                                    tileLP.weight = 1f
                                }
                                // Only the first tile gets a margin. In the vertical stack it is a
                                // 12dp bottom gap, or none if it is the only tile; in row layout
                                // it is a 12dp gap to its right.
                                if (index == 0) {
                                    if (!quesTopBean?.bannerList.isNullOrEmpty()) {
                                        tileLP.setMargins(
                                            0,
                                            0,
                                            0,
                                            if (quesTopBean?.tileList?.size == 1) 0 else 12.dp
                                        )
                                    } else {
                                        tileLP.setMargins(0, 0, 12.dp, 0)
                                    }
                                }
                                layoutParams = tileLP
                                scaleType = ImageView.ScaleType.FIT_XY
                                loadImage(tile.appImg5490)
                                click {
                                    // Exam links start random practice, other links open with the source page added
                                    when {
                                        // Only the URL path is matched against `RouterRegex.EXAM`,
                                        // so query parameters do not affect which branch runs.
                                        RouterRegex.EXAM.isMatch(Uri.parse(tile.relaUrl).path) -> {
                                            // A stored random-practice record leads to the
                                            // continue-or-restart dialog. Otherwise the presenter
                                            // checks questions with id "0" and no cache, and the
                                            // practice starts fresh only in its callback.
                                            if (presenter?.randomPracticeRecord != null) {
                                                showRandomPracticeGoonDialog()
                                            } else {
                                                presenter?.checkQuesExist("0", false) {
                                                    startRandomPracticeExam(false)
                                                }
                                            }
                                        }
                                        else -> {
                                            // The URL transform runs only on a non-null URL and
                                            // tags it with this page's label before routing.
                                            MbaRouter.routerWithUrl(tile.relaUrl, null, null, { url ->
                                                url?.let { addFromParam(it, "题库页") }
                                            })
                                        }
                                    }
                                }
                            }
                    )
                }
            }
        }

        initBannerAndTile()
    }

    override fun provideKnowledge(data: KnowSpecialTree?) {
        // A null tree shows the empty view and hides the count. A non-null tree with an empty
        // sub-list keeps the empty view hidden but adds no footer.
        empty_ll?.visibility = if (data == null) View.VISIBLE else View.GONE
        knowledgeAdapter.setNewData(data?.subList)
        // The footer is always removed before it is conditionally re-added, so repeated loads
        // never attach it twice.
        knowledgeAdapter.removeFooterView(footerView)
        if (!data?.subList.isNullOrEmpty()) {
            knowledgeAdapter.addFooterView(footerView)
        }
        tv_ques_all_count?.visibility = if (data != null) View.VISIBLE else View.GONE
        // The count shows as "exam/all", for example "120/500". When data is null the text becomes
        // "null/null", but it is hidden in that case.
        tv_ques_all_count?.text = "${data?.quesCntExam}/${data?.quesCntAll}"
    }

    override fun refreshKnowledge() {
        // Redraws the current items in place, without replacing the list held by the adapter.
        knowledgeAdapter.notifyDataSetChanged()
    }

    override fun provideKnowledgeFinish() {
        stateLayout?.showContent()
    }

    private fun initRV() {
        rv_ques_pager.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = buildKnowledgeAdapter().apply {
                // The header is added to the adapter returned by `buildKnowledgeAdapter`, which is
                // the same lazy `knowledgeAdapter`.
                setHeaderAndEmpty(true)
                // The header and the adapter outlive the page's view: a re-created view keeps the header already added.
                if (headerLayoutCount == 0) addHeaderView(headerView)
            }
        }
    }

    private fun buildEntryAdapter() {
        headerView.apply {
            tv_wrong.click {
                // `context` here is the header view's context. The check returns before the login
                // check starts a page.
                if (context == null) return@click
                checkLoginEV(context, "题库页") {
                    // The wrong-question page gets the subject id and also the name of this
                    // fragment as its source screen.
                    val params = mutableListOf<Pair<String, Any?>>("subject_id" to presenter?.subjectId)
                    // The opened page is told which screen it was opened from
                    params.add("from_source" to this@GKQuesPagerFragment.getViewName())
                    internalStartActivity(
                        requireActivity(), MineWrongQuesActivity::class.java,
                        params.toTypedArray()
                    )
                    MBA_Click.reportQuesBankFunClick("题库页", "我的错题")
                }
            }
            tv_collect.click {
                if (context == null) return@click
                checkLoginEV(context, "题库页") {
                    context?.let {
                        internalStartActivity(
                            it, MineCollectQuesActivity::class.java,
                            arrayOf("subject_id" to presenter?.subjectId)
                        )
                    }
                    MBA_Click.reportQuesBankFunClick("题库页", "我的收藏")
                }
            }
            tv_history.click {
                // The hint is hidden before the login dialog appears. The history page opens only
                // from the dialog's callback.
                hideAiResultTips()
                dialogQuesLogin.show {
                    internalStartActivity(
                        requireActivity(),
                        QuesHistoryActivity::class.java,
                        arrayOf("subject_id" to presenter?.subjectId)
                    )
                }
                MBA_Click.reportQuesBankFunClick("题库页", "做题记录")
            }
        }
    }

    private fun hideAiResultTips() {
        // `INVISIBLE` keeps the hint's space in the header, so the header does not shift when it
        // disappears.
        headerView.iv_view_ai_result.run { visibility = View.INVISIBLE }
        // This runs from the timer coroutine too; cancelling a job that is already finishing has
        // no effect.
        job?.cancel()
    }

    private fun showResultTips() {
        headerView.iv_view_ai_result.run { visibility = View.VISIBLE }
        // The preference is saved as soon as the hint appears, so it counts as seen even if the
        // user leaves before the 5 seconds pass.
        SPUtils.getInstance().put("view_ques_ai_result", true)
        // `lifecycleScope` is tied to the fragment's lifecycle, so the delay is also cancelled
        // when the fragment is destroyed.
        job = lifecycleScope.launch {
            delay(5000)
            hideAiResultTips()
        }
    }

    /**
     * Built once and reused. It holds a 16dp white strip with shaped corners, the explanatory text
     * with 12dp text size and 1.2 line spacing, and a 120dp blank spacer that leaves room at the
     * bottom of the list.
     */
    private val footerView: LinearLayout by lazy(LazyThreadSafetyMode.NONE) {
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL

            View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(-1, 16.dp).apply {
                    setMargins(12.dp, 0, 12.dp, 0)
                }
                background = ShapeBuilder().apply {
                    solid(R.color.colorWhite)
                    corner(0f, 0f, 16f, 16f)
                }.build()
            }.also {
                addView(it)
            }

            TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    setMargins(22.dp, 12.dp, 22.dp, 0)
                }
                setLineSpacing(0f, 1.2F)
                textSize = 12f
                setTextColor(requireContext().color(R.color.mba_prompt_text_color))
                text = getString(R.string.ques_back_special_project_explanation)
            }.also {
                addView(it)
            }

            View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(-1, 120.dp)
            }.also {
                addView(it)
            }
        }
    }

    private fun buildKnowledgeAdapterOnClick(fragment: GKQuesPagerFragment, it: KnowSpecialTree) {
        // The prompt appears only for a record that is local but not a server record. "Continue"
        // starts with cache enabled. "Restart" starts without cache and then asks the presenter to
        // delete the stored record.
        if (it.recorded && !it.serviceRecord) {
            fragment.requireActivity().buildTitleDialog(
                R.string.ques_exam_goon_alert,
                R.string.ques_exam_goon,
                R.string.ques_exam_restart,
                {
                    fragment.startKnowExam(
                        it.knowSpecialId,
                        it.knowSpecialName,
                        it.subList?.firstOrNull()?.knowSpecialName,
                        true
                    )
                },
                {
                    fragment.startKnowExam(
                        it.knowSpecialId,
                        it.knowSpecialName,
                        it.subList?.firstOrNull()?.knowSpecialName,
                        false
                    )
                    // The delete request is issued after `startKnowExam`. The exam start itself
                    // waits for the presenter's existence check.
                    fragment.presenter?.deleteSubjectExamRecord(it.knowSpecialId)
                }
            )?.show()
        } else {
            fragment.startKnowExam(
                it.knowSpecialId, it.knowSpecialName,
                it.subList?.firstOrNull()?.knowSpecialName, false
            )
        }
    }

    private fun buildKnowledgeAdapter(): KnowledgeAdapter {
        // A whole-item click goes through `buildKnowledgeAdapterOnClick`. Child clicks on the
        // practice icon or the record label repeat the same continue-or-restart rule inline.
        return knowledgeAdapter.apply {
            onItemKnowledgeClick = {
                buildKnowledgeAdapterOnClick(this@GKQuesPagerFragment, it)
            }
            clickItemChild { _, view, position ->
                val item = knowledgeAdapter.getItem(position) ?: return@clickItemChild
                // Child views other than the practice icon and the record label are ignored.
                when (view.id) {
                    R.id.iv_knowledge_practice, R.id.tv_record_label -> {
                        if (item.recorded && !item.serviceRecord) {
                            requireActivity().buildTitleDialog(
                                R.string.ques_exam_goon_alert,
                                R.string.ques_exam_goon,
                                R.string.ques_exam_restart,
                                {
                                    startKnowExam(
                                        item.knowSpecialId,
                                        item.knowSpecialName,
                                        item.subList?.firstOrNull()?.knowSpecialName,
                                        true
                                    )
                                },
                                {
                                    startKnowExam(
                                        item.knowSpecialId,
                                        item.knowSpecialName,
                                        item.subList?.firstOrNull()?.knowSpecialName,
                                        false
                                    )
                                    presenter?.deleteSubjectExamRecord(item.knowSpecialId)
                                }
                            )?.show()
                        } else {
                            startKnowExam(
                                item.knowSpecialId,
                                item.knowSpecialName,
                                item.subList?.firstOrNull()?.knowSpecialName,
                                false
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    internal fun startKnowExam(
        knowSpecialId: Int?,
        knowSpecialName: String?,
        knowSpecialSubName: String?,
        isEnableCache: Boolean
    ) {
        // A null id does nothing. Otherwise the presenter checks with the id as a string and the
        // cache flag, and navigation runs only in its callback.
        knowSpecialId?.let {
            presenter?.checkQuesExist(it.toString(), isEnableCache) {
                // The exam opens as a knowledge-special store type. Its parameters carry the id,
                // the special's name, and the name of its first child (null when it has none).
                QuestionBackRouter
                    .ExamBuild(QuesStoreType.STORE_TYPE_KNOW)
                    .packParams(
                        SpecialPracticeParam(
                            it, knowSpecialName, knowSpecialSubName
                        )
                    )
                    .enableCache(isEnableCache)
                    .formSource("专项练习")
                    .navigation()
            }
        }
    }

    /**
     * Feeds the banner widget. Each page is inflated from the banner item layout, and
     * `displayImage` fills it only when the path is a `QuesBankBanner`, which holds because
     * `setImages` receives `bannerList`.
     */
    inner class BannerImageLoader : ImageLoaderInterface<View> {
        override fun displayImage(context: Context?, path: Any?, imageView: View?) {
            if (path is QuesBankBanner) {
                // Any other path type leaves the page without an image.
                imageView?.findViewById<ImageView>(R.id.iv_banner)?.loadImage(path.appImg5490)
            }
        }

        override fun createImageView(context: Context): View {
            return LayoutInflater.from(context).inflate(
                R.layout.layout_ques_bank_banner_item, null, false
            )
        }
    }

    internal fun showRandomPracticeGoonDialog() {
        // Returns silently when the fragment has no activity, so no dialog is built while
        // detached.
        val act = activity ?: return
        MessageDialog(act)
            .setTitle(getString(R.string.ques_exam_goon_alert))
            .setConformText(getString(R.string.ques_exam_goon))
            .setCancelText(getString(R.string.ques_exam_restart))
            .onConform {
                dismiss()
                startRandomPracticeExam(true)
            }
            .onCancel {
                dismiss()
                // Unlike the knowledge flow, the fresh practice starts only in the callback after
                // the presenter deletes the old record.
                presenter?.deleteRandomPracticeRecord {
                    startRandomPracticeExam(false)
                }
            }
            .show()
    }

    internal fun startRandomPracticeExam(isCache: Boolean) {
        // The random-practice exam takes only the subject id. It becomes an empty string when
        // there is no presenter, and `isCache` decides whether the stored progress is resumed.
        QuestionBackRouter
            .ExamBuild(QuesStoreType.STORE_TYPE_RANDOM_PRACTICE)
            .enableCache(isCache)
            .formSource("随机练习")
            .packParams(
                RandomParam(
                    presenter?.subjectId ?: ""
                )
            )
            .navigation()
    }

    override fun onDestroyView() {
        // The timer is cancelled before the view goes away, so it cannot touch the header
        // afterwards.
        job?.cancel()
        job = null
        // Clearing the adapter and removing the header and footer detaches these lazily kept views
        // from the old list. `initRV` and `provideKnowledge` can then attach them again to a
        // recreated view.
        rv_ques_pager?.adapter = null
        knowledgeAdapter.removeHeaderView(headerView)
        knowledgeAdapter.removeFooterView(footerView)
        super.onDestroyView()
    }

    companion object {
        /**
         * A global, mutable switch shared by every instance; while it stays false the AI hint
         * never appears.
         */
        var NEED_CHECK_SHOW_AI_HINT = false

        @JvmStatic
        fun newInstance(subject: Subject) = GKQuesPagerFragment().apply {
            arguments = Bundle().apply {
                putParcelable(SUBJECT_PARAM, subject)
            }
        }
    }
}
