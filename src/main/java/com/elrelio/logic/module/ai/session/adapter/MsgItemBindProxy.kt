/*
 * Binds each kind of AI chat message to the views of one BaseViewHolder in a session list. The
 * adapter first calls setViewHolder with the context and holder, then calls the bind method for
 * the message type. Each bind method reads the holder from that field, casts sessionMsg.content to
 * the type it expects, fills the views, registers child click ids with the adapter and returns the
 * holder. Lists of child views (shortcuts, school rows, video labels, question labels) are
 * reconciled in place and skipped while a signature stored under tag_bound_signature is unchanged.
 * Taps go out through the listener from listenerProvider, and some bindings write back into the
 * content objects (selected ids, print state) so later binds see the change.
 */
package com.elrelio.logic.module.ai.session.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.dp2px
import com.elneren.common.ext.gone
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AIErrorContent
import com.elrelio.logic.module.ai.mdoel.AIGeneratedPlan
import com.elrelio.logic.module.ai.mdoel.AIImageContent
import com.elrelio.logic.module.ai.mdoel.AIMarkDownContent
import com.elrelio.logic.module.ai.mdoel.AIQuesContent
import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.mdoel.AISchoolInfoForm
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AIShortcutContent
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.AITargetScore
import com.elrelio.logic.module.ai.mdoel.AITextContent
import com.elrelio.logic.module.ai.mdoel.AIThinkingState
import com.elrelio.logic.module.ai.mdoel.AIVideoContent
import com.elrelio.logic.module.ai.view.AIMsgCommentView
import com.elrelio.logic.module.ai.view.HorizontalBubbleTab
import com.elrelio.logic.module.ai.view.SchoolInfoItemView
import com.elrelio.logic.module.ai.view.TargetSchoolView
import com.elrelio.logic.sys.ext.setMarkdownTextV2
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.Option

import java.util.Objects

import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * RecyclerView item 绑定逻辑代理器。
 * 负责根据 item 类型分发绑定逻辑到对应 ViewHolder
 */
class MsgItemBindProxy(
    internal val adapter: SessionMessageAdapter,
    private val listenerProvider: () -> SessionMessageAdapter.Listener?
) {

    // 灵活文本的最大折叠高度 (px)
    internal val maxFlexibleRichHeight = 120.dp

    // 置入viewHolder
    private lateinit var viewHolder: BaseViewHolder

    //置入context，方便用
    private lateinit var context: Context

    /**
     * Must run before every bind call, because the bind methods read viewHolder and context from
     * these fields, and reading a lateinit field before its first assignment throws. There is one
     * slot, so each bind writes into whichever holder was set last.
     */
    fun setViewHolder(context: Context, viewHolder: BaseViewHolder) {
        this.viewHolder = viewHolder
        this.context = context
    }

    /**
     * Re-evaluated on every read, so click lambdas created during binding call whatever listener
     * the provider returns at click time, and skip the call when it is null.
     */
    internal val listener: SessionMessageAdapter.Listener? get() = listenerProvider()

    // Markdown 样式配置
    private val markdownStyles: MarkdownStyles by lazy {
        // Built once, on first use by bindMarkdown: paragraph font size is 16dp converted to px
        // and line height is 28dp.
        MarkdownStyles.getDefaultStyles().apply {
            paragraphStyle(paragraphStyle().apply {
                fontSize(16.dp2px())
                lineHeight(28.dp)
            })
        }
    }

    // 预构建的选中状态 Drawable
    private val checkResultShape = ShapeBuilder().apply {
        // One instance is shared by every selected label; the corner of 999 keeps the shape fully
        // rounded at any label height.
        solid("#FFE9F0FF")
        stroke("#FFB2CAFF", 1f)
        corner(999f)
    }.build()

    // 预构建的普通状态 Drawable
    private val normalResultShape = ShapeBuilder().apply {
        // Fill-only counterpart for unselected labels, also shared by every label instead of being
        // rebuilt per view.
        solid("#FFF6F8FA")
        corner(999f)
    }.build()

    // ==================== 快捷操作 ====================
    /**
     * 绑定快捷操作选项
     */
    fun bindShortcut(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIShortcutContent
        // Signature of the current shortcut list. If the container already carries it, the rebuild
        // below is skipped and the text and click handlers from the earlier bind stay in place.
        val signature = "${content.msgId}_${content.shortcuts.hashCode()}"
        val container = holder.getView<ViewGroup>(R.id.ll_shortcut)
        val shortcuts = content.shortcuts
        if (container.getTag(R.id.tag_bound_signature) == signature) return holder

        container.setTag(R.id.tag_bound_signature, signature)
        // 移除多余视图
        while (container.childCount > shortcuts.size) {
            container.removeViewAt(container.childCount - 1)
        }

        // 补齐缺失视图
        while (container.childCount < shortcuts.size) {
            container.addView(createShortcutView(context))
        }

        // 更新视图内容
        shortcuts.forEachIndexed { index, data ->
            if (container.getChildAt(index) !is TextView) {
                // A child of another type at this index is replaced in place, so the cast below
                // cannot fail.
                container.removeViewAt(index)
                container.addView(createShortcutView(context), index)
            }
            val textView = container.getChildAt(index) as TextView
            textView.text = data.shortcutTitle
            // The lambda captures this sessionMsg and item, and sends the tap as a SendShortcut
            // action with the item's type and title.
            textView.click {
                listener?.onItemAction(
                    sessionMsg,
                    SessionMessageAction.SendShortcut(data.shortcutType, data.shortcutTitle)
                )
            }
        }
        return holder
    }

    // ==================== 业务内容卡片 ====================
    /**
     * 绑定业务内容卡片
     */
    fun bindBusinessContent(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.asBusinessContent()
        // The text above the card is rendered as markdown from inputContent.
        holder.getView<PrinterMarkDownTextView>(R.id.tv_content).setMarkdownTextV2(sessionMsg.inputContent)
        holder.setText(R.id.tv_card_title, content.title)
        holder.setText(R.id.tv_card_sub_title, content.subTitle)
        // Only msgSourceType 4 shows the usage badge; every other source hides both badge views.
        // In this BaseViewHolder, setGone shows the view when its boolean is true and hides it
        // when false.
        if (content.msgSourceType == 4) {
            // usableCount 0 shows the badge image in its exhausted form without text, and -1 hides
            // both views. A positive value, e.g. 3, shows the count background and the text 可用3次.
            // Any other negative value matches neither branch and changes none of the views.
            when (content.usableCount) {
                0 -> {
                    holder.setGone(R.id.iv_plus_count_bg, true)
                    holder.setImageResource(R.id.iv_plus_count_bg, R.drawable.iv_ai_plus_item_not_count)
                    holder.setGone(R.id.tv_iv_plus_count, false)
                }
                -1 -> {
                    holder.setGone(R.id.iv_plus_count_bg, false)
                    holder.setGone(R.id.tv_iv_plus_count, false)
                }
                else -> if (content.usableCount > 0) {
                    holder.setGone(R.id.iv_plus_count_bg, true)
                    holder.setImageResource(R.id.iv_plus_count_bg, R.drawable.iv_ai_plus_item_count_bg)
                    holder.setGone(R.id.tv_iv_plus_count, true)
                    holder.setText(R.id.tv_iv_plus_count, "可用${content.usableCount}次")
                }
            }
        } else {
            holder.setGone(R.id.iv_plus_count_bg, false)
            holder.setGone(R.id.tv_iv_plus_count, false)
        }
        holder.setImageResource(R.id.icon_card, content.icon())
        // cl_card taps reach the adapter's child click listener, not listenerProvider.
        holder.addOnClickListener(R.id.cl_card)
        return holder
    }

    // ==================== 生成计划 ====================
    /**
     * 绑定生成计划
     */
    fun bindGeneratedPlan(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIGeneratedPlan
        // Status picks what is visible: -1 shows text only, 1 the loading animation only, 2 the
        // result image only, and 0 or 3 text plus the action button. Any other value leaves
        // visibility untouched.
        when (content.status) {
            -1 -> {
                holder.setGone(R.id.thinking_plan, false)
                holder.setGone(R.id.layout_generated_plan, true)
                holder.setGone(R.id.iv_generated_plan_result, false)
                holder.setGone(R.id.btn_generated_plan_action, false)
                holder.setGone(R.id.tv_content, true)
                holder.setText(R.id.tv_content, sessionMsg.inputContent)
            }
            1 -> {
                holder.setGone(R.id.thinking_plan, true)
                holder.setGone(R.id.layout_generated_plan, false)
                val pagView = holder.getView<PAGImageView>(R.id.thinking_plan)
                // The tag records that the PAG composition is already loaded into this view, so a
                // rebind only calls play and does not reload the asset.
                if (pagView.tag == null) {
                    val asset = pagView.context.assets
                    val fileURLString = "pag/generated_plan_loading.pag"
                    pagView.setComposition(PAGFile.Load(asset, fileURLString))
                    pagView.setRepeatCount(-1)
                    pagView.tag = true
                }
                pagView.play()
            }
            2 -> {
                holder.setGone(R.id.thinking_plan, false)
                holder.setGone(R.id.layout_generated_plan, true)
                holder.setGone(R.id.iv_generated_plan_result, true)
                holder.setGone(R.id.btn_generated_plan_action, false)
                holder.setGone(R.id.tv_content, false)
                holder.getView<CoverView>(R.id.iv_generated_plan_result).loadCover(R.drawable.iv_ai_msg_plan)
            }
            0, 3 -> {
                holder.setGone(R.id.thinking_plan, false)
                holder.setGone(R.id.layout_generated_plan, true)
                holder.setGone(R.id.iv_generated_plan_result, false)
                holder.setGone(R.id.btn_generated_plan_action, true)
                holder.setGone(R.id.tv_content, true)
                holder.setText(R.id.tv_content, sessionMsg.inputContent)
                // Status 0 uses the generate background and status 3 the regenerate background, on
                // the same button.
                holder.setBackgroundRes(
                    R.id.btn_generated_plan_action,
                    if (content.status == 0) R.drawable.iv_ai_msg_generated else R.drawable.iv_ai_msg_re_generated,
                )
            }
            else -> Unit
        }
        // Registered for every status, including those where both views are hidden.
        holder.addOnClickListener(R.id.iv_generated_plan_result, R.id.btn_generated_plan_action)
        return holder
    }

    // ==================== 目标分数 ====================
    /**
     * 绑定目标分数展示（分数 + 数据表）
     */
    fun bindTargetScore(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AITargetScore
        holder.setText(R.id.tv_content, sessionMsg.inputContent)
        // The score title line shows only when the title is non-empty, while the counts below are
        // set either way.
        holder.setGone(R.id.tv_text_score, !content.score.title.isNullOrEmpty())
        holder.setText(R.id.tv_text_score, content.score.title)
        holder.setText(R.id.tv_retester_count, content.score.retestNum)
        holder.setText(R.id.tv_retester_count_year, content.score.retestYear)
        holder.setText(R.id.tv_success_count, content.score.toenrollNum)
        holder.setText(R.id.tv_success_count_year, content.score.toenrollYear)
        holder.setText(R.id.tv_child_count, content.score.enrollRate)
        holder.setText(R.id.tv_child_scale_year, content.score.enrollRateYear)
        val markdown = holder.getView<PrinterMarkDownTextView>(R.id.markdown_content)
        // The table view hides when scoreTable is null or empty. An empty string is still set, so
        // a recycled view drops an older table.
        markdown.visibility = if (content.score.scoreTable.isNullOrEmpty().not()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        markdown.setMarkdownTextV2(
            content.score.scoreTable ?: ""
        )
        return holder
    }

    // ==================== 错误提示 ====================
    /**
     * 绑定错误提示
     */
    fun bindIntentError(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        holder.setText(R.id.tv_error_content, sessionMsg.inputContent)
        // Only the error text is bound; the add-teacher tap is reported through the adapter's
        // child click listener.
        holder.addOnClickListener(R.id.btn_add_teacher)
        return holder
    }

    // ==================== 目标学校匹配度不符合 ====================
    /**
     * 绑定目标学校匹配度不符合提示
     */
    fun bindSchoolNotMatch(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        holder.setText(R.id.tv_error_content, sessionMsg.inputContent)
        // Both the reselect-school and add-teacher taps are reported through the adapter's child
        // click listener.
        holder.addOnClickListener(R.id.btn_again_select_school, R.id.btn_add_teacher)
        return holder
    }

    // ==================== 目标学校无法匹配，重试 ====================
    /**
     * 绑定目标学校匹配失败（可重试）
     */
    fun bindSchoolMatchFail(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIErrorContent
        holder.setText(R.id.tv_error_content, sessionMsg.inputContent)
        // Only state == true picks the enabled retry image, so null and false both show the
        // disabled one; the click id is registered in every case.
        holder.setImageResource(
            R.id.btn_re_match,
            if (content.state == true) R.drawable.iv_re_matching_enable else R.drawable.iv_re_matching_disable
        )
        holder.addOnClickListener(R.id.btn_re_match)
        return holder
    }

    // ==================== 筛选学校表 ====================
    /**
     * 绑定学校信息表单
     */
    fun bindSchoolInfoForm(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AISchoolInfoForm

        val resultContainer = holder.getView<ViewGroup>(R.id.layout_school_info)

        val infoList = content.infoList

        // The signature folds msgId, canEdit and the list hash into one Int. A change in any of
        // them rebuilds the rows; otherwise the existing rows and their edit callbacks are kept.
        val signature = Objects.hash("${sessionMsg.msgId}_${content.canEdit}_${content.infoList.hashCode()}")

        if (resultContainer.getTag(R.id.tag_bound_signature) != signature) {
            // 缓存
            resultContainer.setTag(R.id.tag_bound_signature, signature)
            // 移除多余视图
            while (resultContainer.childCount > infoList.size) {
                // Same trim-then-pad reconciliation as bindShortcut, here with SchoolInfoItemView
                // rows.
                resultContainer.removeViewAt(resultContainer.childCount - 1)
            }

            // 补齐缺失视图
            while (resultContainer.childCount < infoList.size) {
                resultContainer.addView(SchoolInfoItemView(context))
            }
            // 更新视图内容
            infoList.forEachIndexed { index, result ->
                if (resultContainer.getChildAt(index) !is SchoolInfoItemView) {
                    resultContainer.removeViewAt(index)
                    resultContainer.addView(SchoolInfoItemView(context), index)
                }
                val itemView = resultContainer.getChildAt(index) as SchoolInfoItemView
                // The third argument is true only for the final row, e.g. index 2 of 3 entries.
                itemView.bindData(content.canEdit, result, index == content.infoList.size - 1)
                // The callback's argument is passed unchanged into an EditSchoolInfoForm action.
                itemView.onEditClick = {
                    listener?.onItemAction(sessionMsg, SessionMessageAction.EditSchoolInfoForm(it))
                }
            }
        }
        // Set outside the signature check, so the tip text updates on every bind.
        holder.setText(R.id.tv_school_tips, sessionMsg.inputContent)
        return holder
    }

    // ==================== 目标院校 ====================
    /**
     * 绑定目标学校（单个/多个切换）
     * 单个情况下只展示第一个院校内容
     * 多个情况下展示多个院校 Tab 切换
     */
    fun bindTargetSchool(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AITargetSchool
        holder.setText(R.id.tv_label_included, sessionMsg.inputContent.toString())
        // Type 1 shows one school without tabs or the set-target row, and type 2 shows tabs and
        // that row. Any other type changes none of the views.
        when (content.targetSchoolType) {
            1 -> {
                holder.setGone(R.id.fl_tabView, false)
                holder.setGone(R.id.ll_set, false)
                // 显示第一所院校
                val singleSchoolView = holder.getView<TargetSchoolView>(R.id.tmp_target_school)
                // first() throws NoSuchElementException on an empty schoolList, so type 1 needs at
                // least one school.
                singleSchoolView.bindView(content.schoolList.first(), true)
                holder.addOnClickListener(R.id.tmp_target_school)
            }

            2 -> {
                // The tab strip appears only with more than one school (two schools show it, one
                // hides it), while the set-target row shows in both cases.
                holder.setGone(R.id.fl_tabView, content.schoolList.size > 1)
                holder.setGone(R.id.ll_set, true)
                holder.setBackgroundRes(
                    R.id.btn_set_target_school, if (content.isSetTarget) R.drawable.shape_ai_set_target_bg else R.drawable.iv_ai_msg_action_btn_bg
                )
                val tmpTargetSchool = holder.getView<TargetSchoolView>(R.id.tmp_target_school)
                val horizontalBubbleTab = holder.getView<HorizontalBubbleTab>(R.id.horizontal_bubble_tab)
                horizontalBubbleTab.setTabs(
                    content.buildBubbleTab(), content.curIndex()
                )
                // A new handler replaces the previous one on each bind. It finds the school by the
                // label's tag, records the tab in content so later binds restore it, and rebinds
                // the school view directly without a list refresh; an unknown tag does nothing.
                horizontalBubbleTab.onTabSelected = { _, label ->
                    content.findBySchoolId(label.tag)?.let {
                        content.setCurrentTab(label)
                        tmpTargetSchool.bindView(it, true)
                    }
                }
                // Once the school is set as target, tabs stop responding to taps and unselected
                // tabs switch to the greyed text colour.
                horizontalBubbleTab.isEnableClick = !content.isSetTarget
                horizontalBubbleTab.unselectedPrimaryTextColor =
                    if (content.isSetTarget) Color.parseColor("#FFC3C8D3") else Color.parseColor("#FF4F5666")
                holder.setText(
                    R.id.btn_set_target_school, if (content.isSetTarget) "已设为目标院校" else "设为目标院校"
                )
                // 优先展示已选 Tab 绑定的学校
                content.currentTab?.let { tab ->
                    tmpTargetSchool.bindView(tab, true)
                }

                // When getCurrentTab returns null, the school view keeps its earlier binding. The
                // three click ids go to the adapter's child click listener.
                holder.addOnClickListener(R.id.btn_again_select_school, R.id.btn_set_target_school, R.id.tmp_target_school)
            }
        }
        return holder
    }

    // ==================== 题目卡片 ====================
    /**
     * 绑定题目卡片
     */
    fun bindQuestion(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val quest = sessionMsg.content as AIQuesContent
        holder.setText(R.id.tv_text_title, quest.exerciseTitle)
        holder.setText(R.id.tv_label_included, quest.exerciseContent)
        holder.setText(R.id.tv_studyDegree, quest.studyDegree)
        // tv_studyDegree and the sx view show only when studyDegree is non-empty.
        holder .setGone(R.id.tv_studyDegree,quest.studyDegree.isNotEmpty())
        holder .setGone(R.id.sx,quest.studyDegree.isNotEmpty())
        holder.addOnClickListener(R.id.btn_answer_ques)
        return holder
    }

    // ==================== 视频类型讲解卡片（多个）====================
    /**
     * 绑定多知识点视频讲解卡片
     */
    fun bindMuchVideo(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIVideoContent
        holder.setText(R.id.tv_much_video_tips, sessionMsg.inputContent)
        val cardView = holder.getView<CardView>(R.id.video_container)
        val container = holder.getView<ViewGroup>(R.id.box_course_label)
        val videoList = content.video
        // The signature comes from content and msgId. While it matches the container's tag, the
        // labels and their styling are not rebuilt.
        val signature = content.getSignature(sessionMsg.msgId)
        if (container.getTag(R.id.tag_bound_signature)!= signature){
            container.setTag(R.id.tag_bound_signature,signature)
            // 移除多余视图
            while (container.childCount > videoList.size) {
                container.removeViewAt(container.childCount - 1)
            }

            // 补齐缺失视图
            while (container.childCount < videoList.size) {
                container.addView(createCourseLabel(context))
            }

            // 更新视图内容
            videoList.forEachIndexed { index, data ->
                if (container.getChildAt(index) !is CheckedTextView) {
                    container.removeViewAt(index)
                    container.addView(createCourseLabel(context), index)
                }
                val textView = container.getChildAt(index) as CheckedTextView
                // A label counts as selected only with a non-null knowSpecialId equal to
                // selectedId, so a label without an id is never drawn selected on bind.
                val selected = data.knowSpecialId != null && data.knowSpecialId == content.selectedId
                setResultLabelBg(textView, selected)
                textView.text = data.knowSpecialName
                textView.click {
                    val selectedId = content.selectedId
                    val knowSpecialId = data.knowSpecialId
                    // Tapping the already-selected label does nothing. A label with a null id
                    // always proceeds and stores 0 as selectedId.
                    if (knowSpecialId == null || selectedId != knowSpecialId) {
                        val parent = textView.parent as ViewGroup
                        // Restyles the sibling labels in place instead of rebinding, then records
                        // the choice in content so later binds and the video card read it.
                        changeResultStyle(parent, textView)
                        content.selectedId = data.knowSpecialId ?: 0
                        // bindingAdapterPosition is -1 (RecyclerView.NO_POSITION) once the holder
                        // is no longer bound, and then the change is not reported.
                        if (holder.bindingAdapterPosition!= -1){
                            listener?.onItemAction(sessionMsg, SessionMessageAction.VideoTagChanged)
                        }
                    }
                }
            }
        }
        // Runs on every bind, outside the signature check, so the video area always follows
        // content's current flags.
        cardView.bindCurrentVideo(content)
        holder.addOnClickListener(R.id.iv_cover_bg, R.id.iv_course_play, R.id.btn_course_action)
        return holder

    }

    // ==================== 单个视频类型讲解卡片 ====================
    /**
     * 绑定单知识点视频讲解卡片
     */
    fun bindSingleVideo(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIVideoContent
        holder.setText(R.id.tv_single_video_tips, sessionMsg.inputContent)
        // The subtitle comes from the first video's sectionTitle. An empty video list hides it and
        // sets null text.
        holder.setGone(R.id.tv_single_video_subtitle, content.video.firstOrNull()?.sectionTitle.isNullOrEmpty().not())
        holder.setText(R.id.tv_single_video_subtitle, content.video.firstOrNull()?.sectionTitle)
        val cardView = holder.getView<CardView>(R.id.video_container)
        cardView.bindCurrentVideo(content)
        holder.addOnClickListener(R.id.iv_cover_bg, R.id.iv_course_play, R.id.btn_course_action)
        return holder
    }

    // ==================== 用户文本输入卡片 ====================
    /**
     * 绑定用户输入的文本
     */
    fun bindText(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AITextContent
        val textView = holder.getView<FlexibleRichTextView>(R.id.tv_oneself_text)
        textView.setText(content.text)
        return holder
    }

    // ==================== OCR用户图片输入卡片 ====================
    /**
     * 绑定用户上传的图片（OCR）
     */
    fun bindImage(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIImageContent
        val imageView = holder.getView<ImageView>(R.id.iv_ocr_image)
        imageView.loadImage(content.imageUrl)
        holder.addOnClickListener(R.id.iv_ocr_image)
        return holder
    }

    // ==================== 【大文本框】 ====================
    /**
     * 绑定 Markdown 文本内容（自动打印效果 + 评论区）
     */
    fun bindMarkdown(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIMarkDownContent
        val commentView = holder.getView<AIMsgCommentView>(R.id.view_comment)
        // Like and tread taps are reported by their view ids through the adapter's child click
        // listener.
        commentView.setAISessionMsg(sessionMsg.likeStatus)
        holder.addOnClickListener(commentView.getLikeId(), commentView.getTreadId())
        // 初始化 Markdown 打印控件
        val markdownView = holder.getView<PrinterMarkDownTextView>(R.id.tv_markdown)
        // The tag marks a view already set up with markdownStyles and print params, so init runs
        // once per view, not once per bind.
        if (markdownView.tag == null) {
            markdownView.init(markdownStyles, null)
            markdownView.setPrintParams(15, 1)
            markdownView.tag = true
        }
        // While needPrintData is true the text is printed progressively. After that the item
        // renders the full markdown at once.
        if (content.needPrintData) {
            // Size changes are forwarded only while printing, and are posted so the listener runs
            // after the current layout pass.
            markdownView.setSizeChangedListener { _, viewSize ->
                if (content.needPrintData) {
                    markdownView.post { listener?.onStreamingSizeChanged(viewSize) }
                }
            }
            // Print start hides the comment bar. Print stop is posted to the view's queue, then
            // clears needPrintData so the next bind takes the static branch, shows comments and
            // reports the streaming stop.
            markdownView.setPrintingEventListener(object : SessionPrintingListener() {
                override fun onAIPrintStart() {
                    listener?.onStreamingStart(sessionMsg)
                    commentView.visibleCommentView(false)
                }

                override fun onAIPrintStop() {
                    markdownView.post {
                        markdownView.stopPrinting("")
                        content.needPrintData = false
                        commentView.visibleCommentView(true)
                        listener?.onStreamingStop(sessionMsg)
                    }
                }
            })
            // hasBoundView makes printing of content.content start only once per message. A later
            // bind, e.g. after recycling or scrolling back, restores progress from printData
            // instead of restarting.
            if (content.printData.hasBoundView.not()) {
                markdownView.setPrintData(content.printData)
                content.printData.hasBoundView = true
                markdownView.startPrinting(content.content)
            } else {
                markdownView.restore(content.printData)
            }
        } else {
            // Detaches the print listener and print data before setting the full text, so printing
            // events from this recycled view no longer reach callbacks bound for another message.
            markdownView.setPrintingEventListener(null)
            markdownView.setSizeChangedListener { _, _ -> }
            markdownView.setPrintData(null)
            markdownView.pause()
            markdownView.setMarkdownText(content.content)

            commentView.visibleCommentView(sessionMsg.showComment)

        }

        return holder
    }

    // ==================== 题目识别 ====================
    /**
     * 绑定题目识别结果（多道题选择/确认）
     */
    fun bindChoiceQuestion(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIQuesList
        holder.setText(
            R.id.tv_choice_tips, if (content.isConfirmed()) {
                "题目已确认，开始解答"
            } else {
                sessionMsg.inputContent
            }
        )
        // canConfirm enables the button. Its image is the count form when confirmable, the
        // confirmed form once confirmed, and otherwise the disabled form.
        holder.setEnabled(R.id.btn_confirm_ques, content.canConfirm)
        holder.setGone(R.id.tv_label_included, content.isConfirmed().not())
        holder.setImageResource(
            R.id.btn_confirm_ques,
            if (content.canConfirm) R.drawable.iv_confirm_ques_count else if (content.isConfirmed()) R.drawable.iv_confirm_ques else R.drawable.iv_confirm_ques_count_disable
        )
        val resultContainer = holder.getView<LinearLayout>(R.id.layout_result)
       
        // 获取问题和选项文本视图
        val questionTextView = holder.getView<FlexibleRichTextView>(R.id.flexible_rich_tv)
        val optionTextView = holder.getView<FlexibleRichTextView>(R.id.flexible_rich_option_tv)
        
        // 获取问题和选项的遮罩和展开按钮
        val questionMask = holder.getView<ImageView>(R.id.iv_mask)
        val questionExpandButton = holder.getView<TextView>(R.id.tv_expand)
        val optionMask = holder.getView<ImageView>(R.id.iv_option_mask)
        val optionExpandButton = holder.getView<TextView>(R.id.tv_option_expand)
        // After confirmation the result labels are hidden, but the selected question and options
        // still render below.
        if (content.isConfirmed()) {
            resultContainer.gone()
        } else {
            resultContainer.visible()
            val resultList = content.searchQuesList
            val signature = content.getSignature(sessionMsg.msgId)
            // The signature gates the rebuild of the result labels, as in the other reconciled
            // lists.
            if (resultContainer.getTag(R.id.tag_bound_signature) != signature) {
                resultContainer.setTag(R.id.tag_bound_signature, signature)
                // 移除多余视图
                while (resultContainer.childCount > resultList.size) {
                    resultContainer.removeViewAt(resultContainer.childCount - 1)
                }

                // 补齐缺失视图
                while (resultContainer.childCount < resultList.size) {
                    resultContainer.addView(createQuestionLabel(context))
                }

                // 更新视图内容
                resultList.forEachIndexed { index, result ->
                    if (resultContainer.getChildAt(index) !is CheckedTextView) {
                        resultContainer.removeViewAt(index)
                        resultContainer.addView(createQuestionLabel(context), index)
                    }
                    val textView = resultContainer.getChildAt(index) as CheckedTextView
                    // Highlighted when its id equals the id of fetchSelected().
                    setResultLabelBg(textView, content.fetchSelected().id == result.id)
                    textView.text = "结果${index.indexToHuman()}"
                    // A tap lifts the question's line limit, stores the chosen result in content,
                    // and has the adapter rebind this item so the question and option text switch
                    // to it.
                    textView.click {
                        questionTextView.setLinesLimit(0)
                        content.checkQues = result
                        if (holder.bindingAdapterPosition != -1) {
                            adapter.notifyItemChanged(holder.bindingAdapterPosition)
                        }
                    }
                }
            }
        }
        questionTextView.setText(content.fetchSelected().content)
        // Options are joined one per line: signs A and B with contents x and y give "A.x\nB.y".
        optionTextView.setText(content.fetchSelected().optionList.formatOption())
        
        // Each text view is measured separately and collapses on its own when taller than
        // maxFlexibleRichHeight.
        questionTextView.bindExpandableText(questionMask, questionExpandButton, sessionMsg)
        optionTextView.bindExpandableText(optionMask, optionExpandButton, sessionMsg)

        holder.addOnClickListener(R.id.btn_confirm_ques)
        // The comment bar is bound last, and its receiver holder is returned.
        return holder.bindComment(sessionMsg)
    }

    /**
     * Shared comment-bar binding: shows likeStatus, reports like and tread taps through the
     * adapter, and shows or hides the bar by showComment. As a member extension it can only be
     * called inside this class.
     */
    fun BaseViewHolder.bindComment(sessionMsg: AISessionMsg): BaseViewHolder {
        val commentView = getView<AIMsgCommentView>(R.id.view_comment)
        commentView.setAISessionMsg(sessionMsg.likeStatus)
        addOnClickListener(commentView.getLikeId(), commentView.getTreadId())
        commentView.visibleCommentView(sessionMsg.showComment)
        return this
    }

    // ==================== 思考中 ====================
    /**
     * 绑定思考中状态
     */
    fun bindThinking(sessionMsg: AISessionMsg): BaseViewHolder {
        val holder = viewHolder
        val content = sessionMsg.content as AIThinkingState
        val siblingView = holder.getView<ConstraintLayout>(R.id.thinking_root)
        val pagView = holder.getView<PAGImageView>(R.id.thinking)
        // The tag stores the asset path now loaded, so the animation and the aspect ratio are
        // reloaded only when the deep-thinking flag differs from the last bind.
        val targetTag = if (content.enableDeepThinking) "pag/ai_deep_thinking.pag" else "pag/ai_thinking.pag"
        if (pagView.tag != targetTag) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(siblingView)
            // The "w," prefix solves width from height: at a height of 50px the deep animation
            // gets 160px and the normal one 126px.
            constraintSet.setDimensionRatio(R.id.thinking, if (content.enableDeepThinking) "w,160:50" else "w,126:50")
            constraintSet.applyTo(siblingView)
            val asset = pagView.context.assets
            val fileURLString = targetTag
            pagView.setComposition(PAGFile.Load(asset, fileURLString))
            pagView.setRepeatCount(-1)
            pagView.tag = targetTag
        }
        // play() runs on every bind, whether or not the composition was reloaded.
        pagView.play()
        return holder
    }

    // ==================== Item 视图创建工具 ====================
    /**
     * 创建一个快捷操作选项 TextView
     */
    private fun createShortcutView(context: Context): TextView = TextView(context).apply {
        // A white rounded box with a light stroke. The 10dp bottom margin spaces stacked
        // shortcuts.
        background = ShapeBuilder().apply {
            solid("#FFFFFFFF")
            stroke("#FFE6E8EA", 1f)
            corner(12f)
        }.build()
        setTextColor(context.color(R.color.mba_primary_text_color))
        setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { bottomMargin = 10.dp }
    }

    /**
     * 创建一个题目选项 CheckedTextView
     */
    private fun createQuestionLabel(context: Context): CheckedTextView = CheckedTextView(context).apply {
        // LinearLayout params with a 10dp right margin, for the LinearLayout result row in
        // bindChoiceQuestion.
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { rightMargin = 10.dp }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setPadding(14.dp, 5.dp, 14.dp, 5.dp)
    }

    /**
     * 创建一个视频知识点选项 CheckedTextView
     */
    private fun createCourseLabel(context: Context): CheckedTextView = CheckedTextView(context).apply {
        // FlexboxLayout params with 14dp right and top margins, spacing labels in both directions
        // when they wrap.
        layoutParams = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            rightMargin = 14.dp
            topMargin = 14.dp
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setPadding(10.dp, 6.dp, 10.dp, 6.dp)
    }

    /**
     * 设置选项的选中/未选中背景样式（视频知识点标签、题目序号标签通用）
     */
    private fun setResultLabelBg(checkView: CheckedTextView, isCheck: Boolean) {
        // Selected labels get the theme colour and checkResultShape, and unselected ones get the
        // primary text colour and normalResultShape. The CheckedTextView checked state itself is
        // never changed.
        if (isCheck) {
            checkView.setTextColor(checkView.context.color(R.color.mba_theme_normal_color))
            checkView.background = checkResultShape
        }
        if (isCheck.not()) {
            checkView.setTextColor(checkView.context.color(R.color.mba_primary_text_color))
            checkView.background = normalResultShape
        }
    }

    /**
     * 将父容器中所有 CheckedTextView 的样式重置为未选中，
     * 再将当前点击的子视图设为选中
     */
    internal fun changeResultStyle(viewGroup: ViewGroup, checked: CheckedTextView) {
        // Only CheckedTextView children are reset; other child types are left as they are.
        for (i in 0 until viewGroup.childCount) {
            val targetView = viewGroup.getChildAt(i)
            if (targetView is CheckedTextView) {
                setResultLabelBg(targetView, false)
            }
        }
        setResultLabelBg(checked, true)
    }

    // ==================== 视频卡片绑定 ====================
    /**
     * 两种视频类型卡片绑定机制一样，抽离通用方法
     * 绑定当前视频数据
     */
    private fun CardView.bindCurrentVideo(content: AIVideoContent) {
        val holder = this
        val coverBg = holder.findViewById<ImageView>(R.id.iv_cover_bg)
        val courseTimeView = holder.findViewById<TextView>(R.id.tv_course_time)
        val textPlay = holder.findViewById<View>(R.id.iv_course_play)
        val btnAction = holder.findViewById<TextView>(R.id.btn_course_action)
        // isCurrentVideo hides the cover, duration, play icon and action button. Otherwise cover
        // and duration show, and isBuyCourse picks the play icon (bought) or the action button
        // (not bought), whose text depends on isFreeCourse.
        if (content.isCurrentVideo()) {
            setGoneViews(true, coverBg, courseTimeView, textPlay, btnAction)
        } else {
            // 显示出来
            coverBg.loadImage(content.getCover())
            setGoneViews(false, coverBg, courseTimeView)
            courseTimeView.text = content.getTimeLong()
            // 动作按钮
            val isBuyCourse = content.isBuyCourse()
            if (isBuyCourse) {
                btnAction.gone()
                textPlay.visible()
            }

            if (isBuyCourse.not()) {
                textPlay.gone()
                btnAction.visible()
                btnAction.text = if (content.isFreeCourse()) context.getString(R.string.ques_video_not_buy_button_free) else context.getString(R.string.ques_video_not_buy_button)
            }


        }
    }

    // ==================== 工具方法 ====================

    /**
     * 将选项列表格式化为 "A.内容\nB.内容" 的文本
     */
    private fun List<Option>.formatOption(): String = joinToString("\n") { option -> "${option.sign}.${option.content}" }

    /**
     * 绑定可折叠文本的通用逻辑
     * 当文本高度超过最大限制时，自动折叠并显示"展开"按钮
     * 点击展开/收起时切换高度并通知外部
     */
    private fun FlexibleRichTextView.bindExpandableText(
        maskView: ImageView,
        expandButton: TextView,
        sessionMsg: AISessionMsg,
    ) {
        // Resets to the uncollapsed state first, because the view may come recycled from a
        // collapsed or expanded item.
        maskView.visibility = View.GONE
        expandButton.visibility = View.GONE
        setPaddingBottom(0.dp)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A one-shot pre-draw listener checks the measured height after layout. It removes itself
        // at once, so it acts on the next frame only.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)

                // 检查文本是否超过最大高度限制
                if (measuredHeight > maxFlexibleRichHeight) {
                    layoutParams.height = maxFlexibleRichHeight
                    maskView.visible()
                    expandButton.visible()
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhankai, 0)
                    expandButton.text = "展开"

                    // 展开/收起按钮点击事件
                    expandButton.click {
                        // The button text holds the state: 收起 means expanded, so collapse to the
                        // max height without bottom padding; otherwise expand to wrap_content with
                        // 12dp bottom padding and hide the mask. The expanded state lives only in
                        // the views, so the reset at the next bind collapses it again.
                        if (expandButton.text == "收起") {
                            // 切换到折叠状态
                            this@bindExpandableText.setPaddingBottom(0.dp)
                            layoutParams.height = maxFlexibleRichHeight
                            expandButton.text = "展开"
                            expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhankai, 0)
                            maskView.visible()
                        } else {
                            // 切换到展开状态
                            this@bindExpandableText.setPaddingBottom(12.dp)
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            expandButton.text = "收起"
                            expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shouqi, 0)
                            maskView.gone()
                        }
                        listener?.onItemAction(sessionMsg, SessionMessageAction.ExpandChanged)
                        requestLayout()
                    }
                    requestLayout()
                    // Returning false cancels this frame's draw, so the clamped height is laid out
                    // before the text is shown.
                    return false
                }
                return true
            }
        })
    }

    /**
     * 批量设置视图的显示/隐藏状态
     */
    private fun setGoneViews(isGone: Boolean, vararg views: View) {
        // Calls gone() or visible() on every passed view, as isGone says.
        views.forEach { view ->
            if (isGone) view.gone()
            if (isGone.not()) view.visible()
        }
    }
}
