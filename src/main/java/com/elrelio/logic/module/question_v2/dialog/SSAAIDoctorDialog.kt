/*
 * A bottom-sheet dialog that shows a diagnosis for one knowledge special. It offers a practice
 * entry and a list of course cards. showAsData stores the data and then shows the layer, and
 * onAttach fills the content view from that stored data. So the data must be set through
 * showAsData before attaching. updateQuesState and updateCourseState change the views already on
 * screen afterwards, and do nothing while contentView is null. A practice tap routes to examUrl; a
 * course tap passes its Section to onGoToCourseCallBack.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SSADiagnoseSpecial
import com.elrelio.service_lib.api.bean.Section

import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class SSAAIDoctorDialog(private val context: Context) : DialogLayer(context) {

    init {
        contentView(R.layout.dialog_ssa_ai_doctor)
        // Dims the screen behind the sheet to 75 percent.
        backgroundDimAmount(0.75f)
        gravity(Gravity.BOTTOM)
        // Outside touches do not close the sheet; the close icon set up in onAttach calls dismiss.
        outsideTouchedToDismiss(false)
    }

    override fun onCreate() {
        super.onCreate()
        // The animators are installed in onCreate, so the sheet slides in from the bottom and
        // slides back out the same way.
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }
        })
    }

    override fun onAttach() {
        super.onAttach()
        val c = contentView ?: return
        // The sheet is 90 percent of the screen height, truncated by toInt; for example, a 2000 px
        // screen gives 1800.
        c.layoutParams.height = (ScreenUtils.getScreenHeight() * 0.9f).toInt()
        val ivClose = c.findViewById<ImageView>(R.id.iv_close)
        ivClose.click { dismiss() }

        val studyTips = c.findViewById<TextView>(R.id.study_tips)
        // SpanUtils styles the segment appended just before each setter call. The parent name and
        // the special name are bold and highlighted, and the joining text uses the primary text
        // color. A null name shows as empty brackets.
        studyTips.text = SpanUtils()
            .append("当前学科下暂无做题数据，建议先攻克")
            .append("【${data?.parentName ?: ""}】")
            .setBold()
            .setForegroundColor(Color.parseColor("#FF3C2BCC"))
            .append("下的")
            .setForegroundColor(c.context.color(R.color.mba_primary_text_color))
            .append("[${data?.knowSpecialName ?: ""}]")
            .setBold()
            .setForegroundColor(Color.parseColor("#FF3C2BCC"))
            .append("专项，补充关键作答数据，让你的提分方案更精准。")
            .setForegroundColor(c.context.color(R.color.mba_primary_text_color))
            .create()

        val tvKnowTitle = c.findViewById<TextView>(R.id.tv_knowledge_title)
        tvKnowTitle.text = data?.knowSpecialName ?: ""

        // isNullOrEmpty is true for null data or a null or empty definition, and both the rich
        // text and its icon label are then hidden. The else branch shows them again in case an
        // earlier attach had hidden them.
        if (data?.knowDefine.isNullOrEmpty()) {
            c.findViewById<FlexibleRichTextView>(R.id.tv_knowDefine).gone()
            c.findViewById<TextView>(R.id.icon_text_knowDefine).gone()
        } else {
            c.findViewById<FlexibleRichTextView>(R.id.tv_knowDefine).setText(data?.knowDefine)
            c.findViewById<FlexibleRichTextView>(R.id.tv_knowDefine).visible()
            c.findViewById<TextView>(R.id.icon_text_knowDefine).visible()
        }
        if (data?.knowAdvice.isNullOrEmpty()) {
            c.findViewById<FlexibleRichTextView>(R.id.tv_knowAdvice).gone()
            c.findViewById<TextView>(R.id.icon_text_knowAdvice).gone()
        } else {
            c.findViewById<FlexibleRichTextView>(R.id.tv_knowAdvice).setText(data?.knowAdvice)
            c.findViewById<FlexibleRichTextView>(R.id.tv_knowAdvice).visible()
            c.findViewById<TextView>(R.id.icon_text_knowAdvice).visible()
        }

         c.findViewById<TextView>(R.id.tv_ques_knowledge_title).text = data?.knowSpecialName ?: ""
         // A missing examCnt shows as 共0题.
         c.findViewById<TextView>(R.id.tv_ques_count).text = "共${data?.examCnt ?: 0}题"
        c.findViewById<TextView>(R.id.btn_go_ques).click {
            // examUrl is passed to the router as-is, even when it is null.
            MbaRouter.routerWithUrl(data?.examUrl)
        }

        val layoutTags = c.findViewById<LinearLayout>(R.id.layout_tags)
        // The container is cleared first so that attaching again does not stack duplicate tags.
        layoutTags.removeAllViews()
        // Only the first three labels are shown
        data?.examLabelList?.forEachIndexed { index, item ->
            if (index < 3) {
                // Only indices 0 to 2 get a tag, so five labels produce three tags, each followed
                // by an 8 dp end margin.
                layoutTags.addView(TextView(c.context).apply {
                    setBackgroundResource(R.drawable.shape_study_situation_item_tag)
                    text = item
                    textSize = 11.0f
                    setTextColor(context.color(R.color.mba_theme_normal_color))
                    setPadding(6.dp, 1.dp, 6.dp, 2.dp)
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginEnd = 8.dp
                    }
                })
            }
        }

        val layoutCourses = c.findViewById<LinearLayout>(R.id.layout_course_card_list)
        layoutCourses.removeAllViews()
        // Each card is inflated against the list so it gets its layout params, but with
        // attachToRoot false; it is added to the list explicitly at the end of the loop.
        data?.sectionList?.forEach { section ->
            val miCard = LayoutInflater.from(c.context).inflate(
                R.layout.item_ssa_docter_course_card,
                c.findViewById<LinearLayout>(R.id.layout_course_card_list),
                false
            )

            miCard.findViewById<TextView>(R.id.tv_course_knowledge_title).text = section.title
            miCard.findViewById<TextView>(R.id.tv_course_time).text =
                "时长 " + (section.videoInfo?.timeLongName ?: "--")
            val goCourseBtn = miCard.findViewById<TextView>(R.id.btn_go_course)
            // isFinish selects only the finished background and the 已完成 text. The click listener
            // is set in both branches, so tapping a finished card still passes its section to the
            // callback.
            if (section.isFinish) {
                goCourseBtn.background =
                    c.context.drawable(R.drawable.ic_ai_study_improve_action_finish_bg)
                goCourseBtn.text = "已完成"
            } else {
                goCourseBtn.background = c.context.drawable(R.drawable.ic_ai_study_improve_action_bg)
                goCourseBtn.text = "去看课"
            }
            goCourseBtn.click {
                onGoToCourseCallBack?.invoke(section)
            }
            c.findViewById<LinearLayout>(R.id.layout_course_card_list).addView(miCard)
        }

    }

    /**
     * Marks the practice button as finished and stops its clicks.
     */
    fun updateQuesState() {
        contentView?.let { c ->
            c.findViewById<TextView>(R.id.btn_go_ques).background =
                c.context.drawable(R.drawable.ic_ai_study_improve_action_finish_bg)
            c.findViewById<TextView>(R.id.btn_go_ques).text = "已完成"
            c.findViewById<TextView>(R.id.btn_go_ques).isClickable = false
        }

    }

    /**
     * Rebuilds the course cards from the given list using the same steps as onAttach. The stored
     * data is not updated, so a later onAttach redraws from data.sectionList.
     */
    fun updateCourseState(sectionList: List<Section>) {
        contentView?.let { c ->
            val layoutCourses = c.findViewById<LinearLayout>(R.id.layout_course_card_list)
            layoutCourses?.removeAllViews()
        }

        sectionList.forEach { section ->
            val miCard = LayoutInflater.from(context).inflate(
                R.layout.item_ssa_docter_course_card,
                contentView?.findViewById<LinearLayout>(R.id.layout_course_card_list),
                false
            )

            miCard.findViewById<TextView>(R.id.tv_course_knowledge_title).text = section.title
            miCard.findViewById<TextView>(R.id.tv_course_time).text =
                "时长 " + (section.videoInfo?.timeLongName ?: "--")
            val goCourseBtn = miCard.findViewById<TextView>(R.id.btn_go_course)
            if (section.isFinish) {
                goCourseBtn.background =
                    context.drawable(R.drawable.ic_ai_study_improve_action_finish_bg)
                goCourseBtn.text = "已完成"
            } else {
                goCourseBtn.background = context.drawable(R.drawable.ic_ai_study_improve_action_bg)
                goCourseBtn.text = "去看课"
            }
            goCourseBtn.click {
                onGoToCourseCallBack?.invoke(section)
            }
            // When contentView is null, the card is still inflated but never added.
            contentView?.findViewById<LinearLayout>(R.id.layout_course_card_list)?.addView(miCard)
        }
    }

    /**
     * Set only by showAsData and read throughout onAttach.
     */
    private var data: SSADiagnoseSpecial? = null

    fun showAsData(data: SSADiagnoseSpecial) {
        this.data = data
        super.show()
    }

    /**
     * Receives the tapped section; while it is null, course buttons do nothing.
     */
    var onGoToCourseCallBack: ((item: Section) -> Unit)? = null
}
