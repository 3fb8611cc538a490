/*
 * Renders a scrollable report of an essay correction, with one row per score summary, overall
 * comment, radar chart, dimension detail, sentence evaluation, optimized text or tips entry. Each
 * row's integer item type selects both its layout and the binding method that `convert` dispatches
 * to, and the entity is cast to the matching data class first. Child clicks from every row go to
 * one listener set up in `init`. That listener reads `quesId` and `historyId`, so callers should
 * load data through the three-argument `setNewData`, which stores those ids before it replaces the
 * list.
 */
package com.elrelio.logic.module.question_v2.adapter

import android.graphics.Typeface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.borjabravo.simpleratingbar.SimpleRatingBar
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.util.SpanUtils
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.module.question_v2.model.WCAIGenerateTipsLayoutData
import com.elrelio.logic.module.question_v2.model.WCDetailedLayoutData
import com.elrelio.logic.module.question_v2.model.WCEnglishOptimizeLayoutData
import com.elrelio.logic.module.question_v2.model.WCOptimizeLayoutData
import com.elrelio.logic.module.question_v2.model.WCOverallLayoutData
import com.elrelio.logic.module.question_v2.model.WCRadarLayoutData
import com.elrelio.logic.module.question_v2.model.WCScoreLayoutData
import com.elrelio.logic.module.question_v2.model.WCSentenceEvaluationLayoutData
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_AI_GENERATE_TIPS_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_DETAILED_SCORE_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_OPTIMIZE_ENGLISH_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_OPTIMIZE_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_OVERALL_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_RADAR_SCORE_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_SCORE_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE_ENGLISH
import com.elrelio.logic.module.question_v2.view.CircularRadarChartView
import com.elrelio.logic.sys.ext.getNumberFontType
import com.elrelio.logic.sys.utils.checkLoginEV
import per.goweii.anylayer.AnyLayer

/**
 * `onLocationClick` is optional, and when absent the locate button does nothing; it receives the
 * paragraph and sentence indices of the tapped sentence row.
 */
class AICorrectionAdapter(private val onLocationClick: ((Int?, Int?) -> Unit)? = null) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {


    /**
     * `convert` must switch on the same item types; changing one here without changing it there
     * leaves rows with a layout but no data.
     */
    init {
        addItemType(WC_LAYOUT_SCORE_ITEM_TYPE, R.layout.item_writing_correction_score)
        addItemType(WC_LAYOUT_OVERALL_ITEM_TYPE, R.layout.item_writing_correction_overall)
        addItemType(WC_LAYOUT_RADAR_SCORE_ITEM_TYPE, R.layout.item_writing_correction_radar)
        addItemType(WC_LAYOUT_DETAILED_SCORE_ITEM_TYPE, R.layout.item_writing_correction_detailed)
        addItemType(
            WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE,
            R.layout.item_writing_correction_sentence_evaluation
        )
        // Types 5 and 7 both carry `WCSentenceEvaluationLayoutData`; the type number alone decides
        // whether the general or the English sentence layout and binder are used.
        addItemType(
            WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE_ENGLISH,
            R.layout.item_english_correction_sentence_evaluation
        )
        addItemType(WC_LAYOUT_OPTIMIZE_ITEM_TYPE, R.layout.item_writing_correction_optimize)
        addItemType(
            WC_LAYOUT_OPTIMIZE_ENGLISH_ITEM_TYPE,
            R.layout.item_english_correction_optimize
        )
        addItemType(
            WC_LAYOUT_AI_GENERATE_TIPS_ITEM_TYPE,
            R.layout.item_writing_correction_ai_gtr_tips
        )
        // One listener serves every row type, and it acts only on the view ids that a binder
        // registered through `addOnClickListener`.
        setOnItemChildClickListener { adapter, view, position ->
            val baseEntity = getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                // The login check runs first, and the block runs only once it passes; the ids sent
                // are whatever `quesId` and `historyId` hold at click time, which are 0 if they
                // were never set.
                R.id.btn_feedback -> {
                    mContext.checkLoginEV {
                        FeedBackActivity.start(mContext, quesId, historyId, 0F, "4")
                    }
                }

                // The feedback link in the tips row opens the same feedback screen with the same
                // arguments as the score row's button.
                R.id.ll_feedback -> {
                    mContext.checkLoginEV {
                        FeedBackActivity.start(mContext, quesId, historyId, 0F, "4")
                    }
                }

                // If the row is not a sentence evaluation, the cast yields null and the callback
                // receives null for both indices.
                R.id.btn_location -> {
                    val sEI = baseEntity as? WCSentenceEvaluationLayoutData
                    onLocationClick?.invoke(sEI?.paragraphIndex, sEI?.sentenceIndex)
                }

                // Builds a fresh dialog on every tap, and the close icon dismisses it.
                R.id.ll_level -> {
                    AnyLayer.dialog(mContext)
                        .contentView(R.layout.dialog_english_level_desc)
                        .backgroundDimDefault()
                        .onClickToDismiss(com.misalix.router.R.id.iv_close)
                        .bindData {
                            val rvContent = it.requireView<RecyclerView>(R.id.rv_content)
                            // These are five fixed title and description pairs listed top to
                            // bottom, and they fill the dialog's list in that order.
                            val listData = arrayListOf(
                                Pair(
                                    "第五档",
                                    "写作内容紧扣题目，论点明确、论据充分;行文逻辑清晰、论证严谨，灵活运用各种衔接手段;熟练使用复杂的语法结构和高级词汇，语言表达自然流畅，极少出现语法错误;格式与语域恰当贴切。"
                                ),
                                Pair(
                                    "第四档",
                                    "写作内容紧扣题目，论点明确，论据较为充分但有时会缺乏重点;行文连贯、逻辑严密，采用了有效的衔接手段;综合使用简单句式与复杂句式，语言表达基本准确，只有在试图使用复杂结构或者高级词汇时才有个别语法错误:格式与语域较恰当。"
                                ),
                                Pair(
                                    "第三档",
                                    "写作内容基本扣题，论点明确，但某些分论点未能充分展开论证或不够合理;采用了一些简单的衔接手段，但有时出现不准确或重复使用;语言表达以简单句式和基础词汇为主，有一些语法及词汇方面的错误，但不影响理解;格式与语域基本合理。"
                                ),
                                Pair(
                                    "第二档",
                                    "论点不够明确，有时缺乏结论，大多时候未能针对论点展开论证，且这些论点可能重复或者出现无关细节;行文不够清晰，采用了非常有限的衔接手段，且有时未能体现前后句子之间的逻辑性;只会使用基础词汇，仅能使用较头有限的语法结构，只能偶尔使用从句，有较多语法及词汇方面的错误，这些错误可能会造成文章理解困难;格式与语域不恰当。"
                                ),
                                Pair(
                                    "第一档",
                                    "写作内容与题目无关，或者未能表达一个清晰的观点、未能围绕观点展开论证;没有采用任何衔接手法，行文不连贯，缺乏逻辑性;仅能使用非常有限的词汇及表达方式，无法遣词造句，语言错误多，严重影响文章的理解;无格式与语域概念。"
                                )
                            )
                            rvContent.adapter =
                                object : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(
                                    R.layout.item_english_level_desc, listData
                                ) {
                                    // Each pair fills one row, with the first element as the title
                                    // and the second as the body text.
                                    override fun convert(helper: BaseViewHolder, item: Pair<String, String>) {
                                        helper.setText(R.id.tv_desc_title, item.first)
                                            .setText(R.id.tv_desc_content, item.second)
                                    }
                                }
                        }
                        .show()
                }
            }
        }
    }

    /**
     * Binding happens only when the entity is an instance of the class that its item type expects;
     * otherwise the row keeps whatever the recycled view last showed.
     */
    override fun convert(viewHolder: BaseViewHolder, entity: MultiItemEntity?) {
        when (viewHolder.itemViewType) {
            WC_LAYOUT_SCORE_ITEM_TYPE -> {
                if (entity is WCScoreLayoutData) setLayout(entity, viewHolder)
            }

            WC_LAYOUT_OVERALL_ITEM_TYPE -> {
                if (entity is WCOverallLayoutData) setLayout(entity, viewHolder)
            }

            WC_LAYOUT_RADAR_SCORE_ITEM_TYPE -> {
                if (entity is WCRadarLayoutData) setLayout(entity, viewHolder)
            }

            WC_LAYOUT_DETAILED_SCORE_ITEM_TYPE -> {
                if (entity is WCDetailedLayoutData) setLayout(entity, viewHolder)
            }


            WC_LAYOUT_OPTIMIZE_ITEM_TYPE -> {
                if (entity is WCOptimizeLayoutData) setLayout(entity, viewHolder)
            }

            WC_LAYOUT_OPTIMIZE_ENGLISH_ITEM_TYPE -> {
                if (entity is WCEnglishOptimizeLayoutData) setLayout(entity, viewHolder)
            }

            WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE -> {
                if (entity is WCSentenceEvaluationLayoutData) setLayout(entity, viewHolder)
            }

            WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE_ENGLISH -> {
                if (entity is WCSentenceEvaluationLayoutData) setEnglishLayout(entity, viewHolder)
            }

            WC_LAYOUT_AI_GENERATE_TIPS_ITEM_TYPE -> {
                // A missing tips entity or null tips shows an empty text rather than failing.
                val tips = (entity as? WCAIGenerateTipsLayoutData)?.tips ?: ""
                viewHolder.setText(R.id.text, tips)
                    .addOnClickListener(R.id.ll_feedback)
            }
        }
    }


    /**
     * Each span appends a value followed by a label on a new line, with the colour and size calls
     * placed after the label so the value keeps only the number typeface.
     */
    private fun setLayout(item: WCScoreLayoutData, viewHolder: BaseViewHolder) {
        val score = SpanUtils()
            .append(item.totalScoreText)
            .setTypeface(getNumberFontType(mContext))
            .append("\n总分")
            .setForegroundColor(mContext.color(R.color.mba_three_text_color))
            .setFontSize(12, true)
            .create()

        val averageScore = SpanUtils()
            .append(item.averageScore)
            .setTypeface(getNumberFontType(mContext))
            .append("\n平均分")
            .setForegroundColor(mContext.color(R.color.mba_three_text_color))
            .setFontSize(12, true)
            .create()
        val highestScore = SpanUtils()
            .append(item.highestScore)
            .setTypeface(getNumberFontType(mContext))
            .append("\n最高分")
            .setForegroundColor(mContext.color(R.color.mba_three_text_color))
            .setFontSize(12, true)
            .create()
        // A null, empty or whitespace-only English level counts as no level. For example, ""
        // selects the layout without a level, and a non-blank value such as "A" selects the
        // English layout.
        val hideEnglishWriting = item.levelEnglish.isNullOrBlank()
        // Exactly one of the two score containers is visible, so only the matching set of score
        // fields is filled below.
        val nosEnglishLayout = viewHolder.setGone(R.id.ll_score_level, hideEnglishWriting)
            .setGone(R.id.ll_score_level_english, !hideEnglishWriting)
        if (hideEnglishWriting) {
            viewHolder.setText(R.id.tv_total_score, score)
                .setText(R.id.tv_average_score, averageScore)
                .setText(R.id.tv_highest_score, highestScore)
        }

        // `levelEnglish!!` is guarded by the blank check above, and only the English layout
        // registers the level tap that opens the dialog.
        if (!hideEnglishWriting) {
            viewHolder.setText(R.id.tv_total_score_1, score)
                .setText(R.id.tv_average_score_1, averageScore)
                .setText(R.id.tv_highest_score_1, highestScore)
                .setText(
                    R.id.tv_level_english, SpanUtils()
                        .append(item.levelEnglish!!)
                        .setTypeface(Typeface.DEFAULT_BOLD)
                        .appendLine()
                        .append("档位")
                        .setForegroundColor(mContext.color(R.color.mba_three_text_color))
                        .setFontSize(12, true)
                        .create()
                ).addOnClickListener(R.id.ll_level)
        }

        // The feedback button is registered in both branches, because `nosEnglishLayout` is the
        // same holder.
        nosEnglishLayout
            .addOnClickListener(R.id.btn_feedback)
    }

    private fun setLayout(item: WCOverallLayoutData, viewHolder: BaseViewHolder) {
        viewHolder.setText(R.id.tv_description, item.scoreText)
            .setText(R.id.label_1, item.label)
    }

    private fun setLayout(item: WCRadarLayoutData, viewHolder: BaseViewHolder) {
        // The radar chart gets the list as stored on the item and draws from it.
        viewHolder.getView<CircularRadarChartView>(R.id.radarChart).setData(item.radarList)
    }

    private fun setLayout(item: WCDetailedLayoutData, viewHolder: BaseViewHolder) {
        viewHolder.setText(R.id.tvTitle, item.label)
            .setText(R.id.tv_description, item.description)
            .setText(R.id.tv_proposal, item.optimization)

        // Star rating comes straight from `starLevel`, with no clamping here.
        viewHolder.getView<SimpleRatingBar>(R.id.RatingBar).rating = item.starLevel.toFloat()
    }

    /**
     * The local `viewHolder` shadows the parameter, but it is the same holder returned by the
     * chained setters.
     */
    private fun setLayout(item: WCSentenceEvaluationLayoutData, viewHolder: BaseViewHolder) {
        val viewHolder =
            viewHolder.setText(R.id.tv_summarize, item.summarize)
                .setText(R.id.tv_proposal, item.proposal)
                .setText(R.id.tv_number, item.sentenceIndex.toString())

        val cl: ConstraintLayout? = viewHolder.getView(R.id.cl)

        // Only items after the first get a top margin
        val marginTop = if (viewHolder.layoutPosition == 0) 0 else 16.dp
        // The cast requires `cl` to be the row's root view, since only a direct RecyclerView child
        // has `RecyclerView.LayoutParams`; the margin is written on every bind because recycled
        // holders keep their old margin.
        if (cl != null) {
            val params = cl.layoutParams as RecyclerView.LayoutParams
            params.setMargins(
                params.leftMargin,
                marginTop,
                params.rightMargin,
                params.bottomMargin
            )
            // Assigning the params back makes the view request a new layout with the updated
            // margin.
            cl.layoutParams = params
        }

        viewHolder.addOnClickListener(R.id.btn_location)
    }

    /**
     * Mirrors the sentence binder but shows no sentence number and registers no locate button, so
     * the English rows cannot trigger `onLocationClick`.
     */
    private fun setEnglishLayout(item: WCSentenceEvaluationLayoutData, viewHolder: BaseViewHolder) {
        viewHolder.setText(R.id.tv_summarize, item.summarize)


        val cl: ConstraintLayout? = viewHolder.getView(R.id.cl)


        // The first row gets 0 and every later row gets 16 dp. This is reset on every bind for the
        // same recycling reason as in the general binder.
        val marginTop = if (viewHolder.layoutPosition == 0) 0 else 16.dp
        if (cl != null) {
            val params = cl.layoutParams as RecyclerView.LayoutParams
            params.setMargins(
                params.leftMargin,
                marginTop,
                params.rightMargin,
                params.bottomMargin
            )
            cl.layoutParams = params
        }

        viewHolder.setText(R.id.tv_proposal, item.proposal)
    }

    private fun setLayout(item: WCOptimizeLayoutData, viewHolder: BaseViewHolder) {
        val viewHolder = viewHolder.setText(R.id.tv_optimize_summary, item.optimizeSummary)
            .setText(R.id.tv_optimize_title, item.optimizeTitle)
            .setText(R.id.tv_optimize_content, item.optimizeContent)
        // The typeface is set both ways so that a recycled bold title does not carry over to a
        // non-bold item.
        viewHolder.getView<TextView>(R.id.tv_optimize_title).typeface =
            if (item.isBoldTitle) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * The English variant fills three separate content views, one for each of `optimizeContent1`
     * to `optimizeContent3`.
     */
    private fun setLayout(item: WCEnglishOptimizeLayoutData, viewHolder: BaseViewHolder) {
        viewHolder.setText(R.id.tv_optimize_summary, item.optimizeSummary)
            .setText(R.id.tv_optimize_title, item.optimizeTitle)
            .setText(R.id.tv_optimize_content, item.optimizeContent1)
            .setText(R.id.tv_optimize_content_1, item.optimizeContent2)
            .setText(R.id.tv_optimize_content_2, item.optimizeContent3)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // This replaces any layout manager the host set on the RecyclerView, so the list is always
        // vertical.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val emptyView = ComEmptyView.EmptyViewBuilder(recyclerView.context)
            .setCenterInParentOffset()
            .setIcon(R.drawable.empty_seach_ques)
            .setMsg("暂无点评内容")
            .build()
        // The empty view is built from the RecyclerView's context and is shown when the data list
        // is empty.
        setEmptyView(emptyView)
    }

    /**
     * These ids are read only by the feedback clicks. They start at 0, and the three-argument
     * `setNewData` also writes 0 for null.
     */
    var quesId = 0
    var historyId = 0

    /**
     * The ids are stored before the list is replaced, so the feedback clicks on the new rows use
     * the new ids.
     */
    fun setNewData(quesInt: Int?, historyId: Int?, data: MutableList<MultiItemEntity>?) {
        quesId = quesInt ?: 0
        this.historyId = historyId ?: 0
        setNewData(data)
    }
}
