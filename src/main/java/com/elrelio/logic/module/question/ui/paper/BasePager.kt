/*
 * Base fragment for one question page inside QuesExamActivity, paired with a PaperPresenter.
 * initView reads the page index and paper id from the arguments set by newInstance. It takes the
 * question at that index from the activity's presenter and later copies in the cached detail, and
 * fetched details are written back into that cache. EventBus events refresh comments, check video
 * purchase, fetch the detail again or go to the subclass. Visibility changes are reported to the
 * activity and passed to a callback registered by the analysis view. Text selections lead to
 * markers or a translation popup.
 */
package com.elrelio.logic.module.question.ui.paper

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.constracts.PaperPresenter
import com.elrelio.logic.module.question.constracts.PaperView
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.logic.module.question.v2.QuesAnalyzeView
import com.elrelio.logic.module.question.v2.TranslateDialog
import com.elrelio.logic.module.question.v2.ViewPage2LifecycleCallback
import com.elrelio.logic.module.question.v2.topic.OnTextSelectionActionCallBack
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.api.bean.TranslateBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.simple.eventbus.Subscriber

import per.goweii.anylayer.Layer

abstract class BasePager : BaseMvpFragment<PaperPresenter>(), PaperView {

    var index = 0

    protected var parentActivity: QuesExamActivity? = null

    override fun providePresenter(): PaperPresenter = PaperPresenter(this)

    override fun initView() {
        // parentActivity stays null under any other host, which leaves presenter.ques and
        // quesDetail null as well.
        if (requireActivity() is QuesExamActivity) {
            parentActivity = requireActivity() as QuesExamActivity
        }
        if (arguments != null) {
            // Both keys default to 0 when missing, so a bundle without pagerId gives a paperId of
            // 0.
            index = requireArguments().getInt(PARAMS_INDEX, 0)
            presenter?.apply {
                paperId = requireArguments().getInt(PARAMS_PAGER_ID)
            }
        }
        presenter?.apply {
            ques = parentActivity?.presenter?.getIndexQues(index)
        }

        // The cached detail is read only after a 100 ms pause off the main thread. The block then
        // resumes on the lifecycle scope's dispatcher and is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                delay(100)
            }
            presenter?.apply {
                quesDetail = parentActivity?.presenter?.getIndexQuesDetail(index)
            }
        }
    }

    override fun loadData() {
        presenter?.quesDetail()
    }

    override fun useEventBus(): Boolean = true

    @Subscriber
    private fun refreshCommentQues(refreshQuesComment: RefreshQuesComment) {
        presenter?.quesComment()
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_SWITCH_EXAM_STATE_RESOLVE -> provideSwitchToResolve()
            115 -> presenter?.quesVideoHaveBuy()
            15,
            68 -> {
                // Only when ExamState.EXAM_STATE is 1 is the detail cleared and fetched again.
                // When the fetch completes, event 115 is posted, which comes back through
                // handleEvent and calls quesVideoHaveBuy on every subscribed pager.
                if (ExamState.EXAM_STATE == 1) {
                    presenter?.quesDetail = null
                    presenter?.quesDetail {
                        postEvent(BusEvent(115))
                    }
                }
            }
            else -> provideBusEvent(event)
        }
    }

    abstract fun provideBusEvent(event: BusEvent)

    abstract override fun provideViewRes(): Int

    abstract override fun provideQuesDetail()

    open fun onReadQuesMarker(text: String,
                              isCancel: Boolean,
                              start: Int,
                              end: Int) {}

    abstract fun onBackClick()

    abstract fun provideSwitchToResolve()

    override fun provideTranslate(isSingleWord: Boolean, translate: TranslateBean) {
        fetchTranslatePopup()?.apply {
            this.translate = translate
            show()
        }
    }

    private var translatePopup: TranslateDialog? = null

    /**
     * Creates the dialog lazily and reuses it while it is open. Dismissing it clears the field, so
     * the next translation builds a new one. Returns null when the fragment has no activity.
     */
    private fun fetchTranslatePopup(): TranslateDialog? {
        if (translatePopup == null) {
            activity?.apply {
                translatePopup = TranslateDialog(this).apply {
                    onDismissListener(object : Layer.OnDismissListener {
                        override fun onDismissing(layer: Layer) {}

                        override fun onDismissed(layer: Layer) {
                            translatePopup = null
                        }

                    })
                }
            }
        }
        return translatePopup
    }

    override fun toProvidePaperQuesDetail(data: QuesDetail) {
        activity.let {
            if (it is QuesExamActivity) {
                // Stores the fetched detail in the activity's per-index cache, the same cache that
                // initView reads from.
                it.presenter?.setIndexQuesDetail(index, data)
            }
        }
        if (isUserVisible) toProvidePaperVisible()
    }

    /**
     * Reports this page's question and detail to the activity, and either may still be null before
     * loading ends.
     */
    fun toProvidePaperVisible() = QuesExamActivity.providePaperVisible(requireActivity(),
            presenter?.ques,
            presenter?.quesDetail)

    override fun onVisible(firstVisible: Boolean) {
        // The activity is told first, then the base class, then the analysis view's callback.
        toProvidePaperVisible()
        super.onVisible(firstVisible)
        callback?.onVisibleV2(firstVisible)
    }

    override fun onInvisible() {
        super.onInvisible()
        callback?.onInVisibleV2()
    }

    override fun onDestroy() {
        translatePopup = null
        super.onDestroy()
    }

    abstract fun getCurrQuesId(): Int

    protected val onTextSelectionActionCallBack by lazy {
        object : OnTextSelectionActionCallBack {
            override fun onMarker(
                text: String,
                isCancel: Boolean,
                start: Int,
                end: Int
            ) {
                onReadQuesMarker(text, isCancel, start, end)
            }

            override fun onTranslate(text: String, touchX: Float, touchY: Float) {
                // Only the selected text is sent for translation, and the touch coordinates are
                // ignored.
                presenter?.translateWord(text)
            }
        }
    }

    /**
     * 子页面观察页面可见性的回调，在onVisible/onInvisible时通知
     */
    protected var callback: ViewPage2LifecycleCallback? = null

    protected val onAnalyzeConfigure = object : QuesAnalyzeView.OnAnalyzeConfigure {
        // 实时获取视频是否可见
        override fun fetchVisible(): Boolean {
            return isUserVisible
        }

        // 设置视频可见性回调，提供给视频状态同步视频可见
        override fun setPageVisibleObserver(callback: ViewPage2LifecycleCallback) {
            // Only one callback is kept, so a later registration replaces the earlier one.
            this@BasePager.callback = callback
        }

        override fun onBuyVideo() {

        }

        override fun onStartPlay() {

        }

    }

    protected fun toDisassembleMiniProgram(routerUrl:String) {
        MbaRouter.routerWithUrl(routerUrl)
    }

    companion object {

        private const val PARAMS_INDEX = "index"
        private const val PARAMS_PAGER_ID = "pagerId"
        // 小题视频
        var childQuesVideo:QuesVideo? = null
        /**
         * 创建某个fragment实例，并可通过回调携带参数
         */
        fun <T : BasePager> newInstance(
                clazz: Class<T>,
                index: Int,
                paperId: Int,
                argsCallback: ((Bundle) -> Unit)? = null
        ): T {
            // Class.newInstance needs a public no-argument constructor on the subclass.
            val fragment = clazz.newInstance()
            val bundle = Bundle()
            bundle.putInt(PARAMS_INDEX, index)
            bundle.putInt(PARAMS_PAGER_ID, paperId)
            // The callback runs after index and pagerId are written, so it can add keys or
            // overwrite those two.
            if (argsCallback != null) {
                argsCallback.invoke(bundle)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
