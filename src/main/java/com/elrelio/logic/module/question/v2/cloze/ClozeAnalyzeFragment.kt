/*
 * Shows the analysis page for one child question of a cloze exercise and forwards page-visibility
 * changes to the analysis view. loadData reads index, parentId and size from the arguments and
 * asks the presenter for details. The presenter answers through the provide callbacks, which fill
 * the answer-option layout and the analysis view. The ViewPage2LazyImpl delegate decides when the
 * page counts as visible and calls onVisibleV2 and onInVisibleV2. Those calls take effect only
 * after provideQuesAnalyzeData has created the configure object.
 */
package com.elrelio.logic.module.question.v2.cloze

import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.elneren.common.ext.color
import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.AnswerOptionLayout
import com.elrelio.logic.module.question.v2.DefaultAnalyzeConfigure
import com.elrelio.logic.module.question.v2.QuesAnalyzeView
import com.elrelio.logic.module.question.v2.ViewPage2Lazy
import com.elrelio.logic.module.question.v2.ViewPage2LazyImpl
import com.elrelio.logic.module.question.v2.ViewPage2LifecycleCallback
import com.elrelio.logic.module.question.v2.search.OCRResultQuesPresenter
import com.elrelio.logic.module.question.v2.search.OCRResultQuesView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesVideo

class ClozeAnalyzeFragment : BaseMvpFragment<OCRResultQuesPresenter>(), OCRResultQuesView,ViewPage2Lazy,
    ViewPage2LifecycleCallback {
    /**
     * Stays null until provideQuesAnalyzeData runs, so visibility events that arrive before the
     * analysis data are dropped by the safe calls in onVisibleV2 and onInVisibleV2.
     */
    private var defaultAnalyzeConfigure: DefaultAnalyzeConfigure? = null
    override fun provideViewRes(): Int = R.layout.fragment_cloze_analyze

    override fun initView() {

    }

    override fun useEventBus(): Boolean = false

    override fun providePresenter(): OCRResultQuesPresenter = OCRResultQuesPresenter(this)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the view lifecycle, a live isHidden check and this fragment as callback with
        // the delegate, which from then on drives onVisibleV2 and onInVisibleV2 for this view.
        registerLifecycleOwner(viewLifecycleOwner,{isHidden},this)
    }
    override fun onVisibleV2(isFirst: Boolean) {
        logD("=============== onVisibleV2 $isFirst")
        defaultAnalyzeConfigure?.onVisibleV2(isFirst)
    }
    override  fun onInVisibleV2() {
        logD("=============== onInVisibleV2 ")
        defaultAnalyzeConfigure?.onInVisibleV2()
    }
    override fun loadData() {
        // With no arguments nothing is requested; a missing key reads as 0 through Bundle.getInt
        // and is passed to the presenter unchanged.
        val arguments = arguments ?: return
        presenter?.quesChildDetail(arguments.getInt("index"),arguments.getInt("parentId"),arguments.getInt("size"))

    }

    override fun provideQuesAnalyzeData(detail: QuesChild) {
        // The lambda defers the visibility query to call time, so the configure object always
        // reads the delegate's current state rather than a snapshot taken here.
        defaultAnalyzeConfigure = DefaultAnalyzeConfigure(requireContext(),null,{fetchVisible()})
        requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view).apply {
            setOnAnalyzeConfigure(defaultAnalyzeConfigure!!)
            setNewData(detail)
        }
    }

    override fun provideQuesOptionData(
        option: MutableList<Option>,
        right: String,
        index: Int,
        size: Int
    ) {
        requireView().findViewById<AnswerOptionLayout>(R.id.layout_answer_option).apply {
            // The header shows the ques_number label, then the human-readable form of index in the
            // theme color, followed by "/size" in a second color; with size 20 it ends in "/20".
            setQuesBank { tv1, tv2 ->
                tv1.text = context.getString(R.string.ques_number)
                tv1.typeface = Typeface.DEFAULT_BOLD
                tv1.setTextColor(color(context, R.color.mba_primary_text_color))
                tv2.text = SpanUtils().apply {
                    append(indexToHuman(index).toString())
                        .setForegroundColor(color(context, R.color.mba_theme_normal_color))
                        .append("/$size")
                        .setForegroundColor(color(context, R.color.ques_answer_normal_num))
                }.create()
            }

            // Appends the right-answer label followed by the right answer string, and tints only
            // the answer part with ques_answer_right_num.
            setRightAnswer {
                append(context.getString(R.string.ques_right_answer))
                    .append(right).setForegroundColor(
                        color(
                            context,
                            R.color.ques_answer_right_num
                        )
                    ).create()
            }

            setNewAnswer(option, right = right)

        }
    }
    override fun provideSmallQuesTopic(content: String) {
       requireView().findViewById<AnswerOptionLayout>(R.id.layout_answer_option).setSmallQuesTopic(content)
    }
    override fun provideQuesVideo(analysisVideo: QuesVideo?) {
       requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view)?.refreshVideoBuyStatus(analysisVideo)
    }


    fun fetchAnswerRect():Rect = requireView().findViewById<AnswerOptionLayout>(R.id.layout_answer_option).fetchAnswerRect()
    /**
     * The bounds are the view's position relative to its parent, not screen coordinates.
     */
    fun fetchAnalyzeRect():Rect{
        val analyzeView = requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view)
        logD("fetchAnalyzeRect ${analyzeView.top} ${analyzeView.bottom} ${analyzeView.left} ${analyzeView.bottom}")
        return Rect(analyzeView.left,analyzeView.top,analyzeView.right,analyzeView.bottom)
    }

    /**
     * Visibility is answered entirely by the delegate, which is created at construction and so
     * exists before onViewCreated registers with it.
     */
    override fun fetchVisible(): Boolean = delegate.fetchVisible()
    private val delegate = ViewPage2LazyImpl()
    override fun registerLifecycleOwner(
        owner: LifecycleOwner,
        isHidden: () -> Boolean,
        callback: ViewPage2LifecycleCallback
    ) {
        delegate.registerLifecycleOwner(owner,isHidden,callback)
    }
}
