/*
 * Renders a mixed list of study-plan cards in five row kinds, picking each layout from the
 * entity's item type and binding it in convert by the same key. Tag headers carry a
 * PlanCardTagEntity, the three card kinds carry a PlanCardEntity whose missionColor tints their
 * accents, and tips rows only get a shared background. Card rows call itemSpace first, so their
 * top margin depends on whether the row above is a header. Button taps go to the adapter's
 * child-click listener, leaving quitting, joining, switching and adjusting to the hosting screen.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat
import com.elneren.common.util.setBackgroundDrawable
import com.elneren.common.util.addAlpha
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanCardEntity
import com.elrelio.logic.module.study.PlanCardTagEntity
import com.elrelio.logic.sys.ext.getRoundedDrawable

/**
 *  Description : 更多方案列表适配器
 */
class MorePlanListAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    /**
     * Every entity's itemType must be one of these keys, because the adapter inflates the matching
     * layout and convert switches on the same value.
     */
    init {
        // 0: tag header, 1: joined, 2: not joined, 3: completed, 4: feedback tips
        addItemType(0, R.layout.item_more_plan_tag)
        addItemType(1, R.layout.item_more_plan_joined)
        addItemType(2, R.layout.item_more_plan_not_in)
        addItemType(3, R.layout.item_more_plan_complete)
        addItemType(4, R.layout.item_more_plan_tips)
    }

    /**
     * Builds a new solid drawable in the given color, passing 20 for the second and fourth corner
     * arguments; it is used for the card's left accent line.
     */
    private fun getLeftView(color: String): Drawable {
        return ShapeBuilder().apply {
            solid(color)
            corner(0F, 20F, 0F, 20F)
        }.build()
    }

    /**
     * Built once per adapter and assigned to every not-joined row's join button, so all those
     * buttons share one Drawable instance.
     */
    private val joinPlanDrawable: Drawable = ShapeBuilder().apply {
        corner(27F)
        solid("#FFE8EFFF")
        stroke("#FFC4D6FF", .5F)
    }.build()

    /**
     * One white rounded background, shared by every feedback-tips row instead of being rebuilt on
     * each bind.
     */
    private val planFeedbackDrawable: Drawable = ShapeBuilder().apply {
        solid(R.color.colorWhite)
        corner(20F)
    }.build()

    override fun convert(viewHolder: BaseViewHolder, item: MultiItemEntity?) {
        // A null item binds nothing, so the recycled row keeps its previous content.
        if (item == null) {
            return
        }
        // The holder's view type matches the layout chosen in init, so each branch can rely on its
        // layout's view ids.
        when (viewHolder.itemViewType) {
            // tag header
            0 -> {
                val planCardTagEntity = item as PlanCardTagEntity
                viewHolder.setText(R.id.tv_tag, planCardTagEntity.tagName)

                // The adjust button is shown only when more than one entry is editable and
                // stateType is 1.
                viewHolder.setGone(
                    R.id.btn_adjust,
                    planCardTagEntity.editableCount > 1 && planCardTagEntity.stateType == 1
                )

                viewHolder.addOnClickListener(
                    R.id.btn_adjust
                )
            }

            // joined plan
            1 -> {
                val planCardEntity = item as? PlanCardEntity ?: return
                itemSpace(viewHolder)
                // Lesson plans label the quit button with the remove text, and all other plans
                // with the quit text.
                viewHolder.setText(
                    R.id.tv_quit,
                    if (planCardEntity.isLessonPlan) {
                        mContext.getString(R.string.plan_remove)
                    } else {
                        mContext.getString(R.string.plan_quit)
                    }
                )
                // Non-lesson plans fill study_task_begin_time with studySurplusTime(); lesson
                // plans show the adjust-plan text instead.
                val studySurplusTime = if (planCardEntity.isLessonPlan) {
                    mContext.getString(R.string.adjust_plan)
                } else {
                    String.format(
                        mContext.getString(R.string.study_task_begin_time),
                        planCardEntity.studySurplusTime()
                    )
                }
                // Editable cards get primary-colored title and schedule text and keep the
                // remaining-time label, quit button, aa and left line visible. Non-editable cards
                // turn both texts white and hide those four views. iv_change appears only when
                // schemeFlag is true.
                viewHolder.setText(R.id.tv_white_remaining_time, studySurplusTime)
                    .setTextColor(
                        R.id.tv_plan_title, mContext.color(
                            if (planCardEntity.editable) R.color.mba_primary_text_color else R.color.colorWhite
                        )
                    )
                    .setTextColor(
                        R.id.tv_task_schedule, mContext.color(
                            if (!planCardEntity.editable) R.color.colorWhite else R.color.mba_primary_text_color
                        )
                    )
                    .setGone(R.id.tv_white_remaining_time, planCardEntity.editable)
                    .setGone(R.id.fl_quit, planCardEntity.editable)
                    .setGone(R.id.iv_change, planCardEntity.schemeFlag)
                    .setText(R.id.tv_task_schedule, buildJoinTaskSpan(planCardEntity))
                    .setGone(R.id.aa, planCardEntity.editable)
                    .setGone(R.id.line_left_top, planCardEntity.editable)
                    .setBackgroundRes(
                        R.id.iv_change, if (planCardEntity.isGxtPrimary()) {
                            // The switch icon follows the priority Gxt, then Bfj, then Psc; a card
                            // with none of these flags falls back to the Gxt icon.
                            R.drawable.ic_plan_change_gxt
                        } else if (planCardEntity.isBfjPrimary()) {
                            R.drawable.ic_plan_change_bfj
                        }else if(planCardEntity.isPscPrimary()){
                            R.drawable.ic_plan_change_ssb
                        } else {
                            R.drawable.ic_plan_change_gxt
                        }
                    )
                    .setBackgroundDrawable(
                        R.id.cl_root,
                        if (planCardEntity.isGxtPrimary()) {
                            // The card background follows the same priority, using 16dp rounded
                            // image backgrounds for the three primary kinds and a white rounded
                            // shape for everything else.
                            mContext.getRoundedDrawable(
                                R.drawable.bg_gxt_plan,
                                16F.getDpFloat()
                            )
                        } else if (planCardEntity.isBfjPrimary()) {
                            mContext.getRoundedDrawable(
                                R.drawable.bg_bfj_plan,
                                16F.getDpFloat()
                            )
                        }else if (planCardEntity.isPscPrimary()) {
                            mContext.getRoundedDrawable(
                                R.drawable.bg_private_schools_class_plan,
                                16F.getDpFloat()
                            )
                        }else{
                            mContext.drawable(R.drawable.shape_round_16_color_white)
                        }

                    )
                    .setBackgroundDrawable(
                        R.id.line_left_top,
                        getLeftView(
                            planCardEntity.missionColor.ifEmpty {
                                "#2066FF"
                            }
                        )
                    )
                    .setBackgroundDrawable(
                        R.id.aa,
                        ShapeBuilder().apply {
                            // An empty missionColor falls back to the default blue, and
                            // addAlpha(0.13f) then turns that color into a faint tint for the aa
                            // background.
                            solid(
                                planCardEntity.missionColor.ifEmpty {
                                    "#2066FF"
                                }.addAlpha(0.13f)

                            )
                            corner(16F, 16F)
                        }.build()
                    )
                    .setText(R.id.tv_plan_title, planCardEntity.cardName)
                    .setGone(
                        R.id.iv_plan_title_over_time,
                        planCardEntity.isOvertime
                    )
                    .addOnClickListener(R.id.fl_quit, R.id.iv_change, R.id.tv_white_remaining_time)
            }

            // plan not joined
            2 -> {
                val planCardEntity = item as? PlanCardEntity ?: return

                itemSpace(viewHolder)
                // The day text fills study_plan_task_day_num with studyTotalDay() and
                // taskTotalCount(), for example 30 and 90 for a 30-day plan holding 90 tasks.
                viewHolder.setText(R.id.tv_plan_title, planCardEntity.cardName)
                    .setText(R.id.tv_plan_description, planCardEntity.cardDescription)
                    .setText(
                        R.id.tv_plan_day,
                        String.format(
                            mContext.getString(R.string.study_plan_task_day_num),
                            planCardEntity.studyTotalDay(),
                            planCardEntity.taskTotalCount()
                        )
                    )
                    .addOnClickListener(R.id.btn_join_plan)

                // This branch sets backgrounds on the views directly and builds a fresh strip and
                // tint drawable on every bind, with the same blue fallback as joined rows.
                viewHolder.getView<View>(R.id.line_left_top).background = getLeftView(
                    planCardEntity.missionColor.ifEmpty {
                        "#2066FF"
                    }
                )
                viewHolder.getView<View>(R.id.aa).background = ShapeBuilder().apply {
                    solid(
                        planCardEntity.missionColor.ifEmpty {
                            "#2066FF"
                        }.addAlpha(0.13f)

                    )
                    corner(16F, 16F)
                }.build()

                viewHolder.getView<TextView>(R.id.btn_join_plan).background = joinPlanDrawable
            }

            // completed plan
            3 -> {
                val planCardEntity = item as? PlanCardEntity ?: return
                itemSpace(viewHolder)
                // The schedule line pairs progress with totals: studyDay 12 of 30 and taskDayCount
                // 40 of 90 become "12/30" and "40/90" in study_plan_schedule.
                val holder = viewHolder.setText(R.id.tv_plan_title, planCardEntity.cardName)
                    .setText(
                        R.id.tv_quit,
                        if (planCardEntity.isLessonPlan) {
                            mContext.getString(R.string.plan_remove)
                        } else {
                            mContext.getString(R.string.plan_quit)
                        }
                    )
                    .setText(
                        R.id.tv_complete_task,
                        String.format(
                            mContext.getString(R.string.study_plan_schedule),
                            "${planCardEntity.studyDay()}/${planCardEntity.studyTotalDay()}",
                            "${planCardEntity.taskDayCount()}/${planCardEntity.taskTotalCount()}"
                        )
                    )
                    .setText(R.id.tv_complete_time, planCardEntity.completeTime)
                // The finish icon is tinted with missionColor through Color.parseColor, so the
                // value must be a color string it accepts; an empty value falls back to the
                // default blue.
                holder.getView<ImageView>(R.id.iv_finish).imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        planCardEntity.missionColor.ifEmpty {
                            "#2066FF"
                        })
                )

                holder.setBackgroundDrawable(
                        R.id.aa,
                        ShapeBuilder().apply {
                            solid(
                                planCardEntity.missionColor.ifEmpty {
                                    "#2066FF"
                                }.addAlpha(0.13f)

                            )
                            corner(16F, 16F)
                        }.build()
                    )
                    .addOnClickListener(R.id.fl_quit)
            }

            // feedback tips
            4 -> {
                // Tips rows bind no data; they only apply the shared white rounded drawable to the
                // container.
                viewHolder.getView<LinearLayout>(R.id.layout).background =
                    planFeedbackDrawable
            }
        }
    }

    /**
     * Assembles the joined card's progress text in this order: learned label, studyDay, an
     * optional "/studyTotalDay", the day separator, then "taskDayCount/taskTotalCount" and the
     * task label.
     */
    private fun buildJoinTaskSpan(planCardEntity: PlanCardEntity): CharSequence {
        val builder = SpanUtils().append(mContext.getString(R.string.com_learned))
            .append(planCardEntity.studyDay().toString())

        // When schemeFlag is set, the day total is left out: studyDay 3 of 10 with 5 of 20 tasks
        // shows the days as "3" rather than "3/10", while the tasks still read "5/20".
        if (planCardEntity.schemeFlag.not()) {
            builder.append("/${planCardEntity.studyTotalDay()}")
        }
        return builder.append(mContext.getString(R.string.study_plan_day_comma))
            .append(" ").append(planCardEntity.taskDayCount().toString()).append(
                "/${planCardEntity.taskTotalCount()}"
            )
            .append(mContext.getString(R.string.study_plan_task))
            .create()
    }

    /**
     * Rewrites the card root's margins on every bind because rows are recycled; left, right and
     * bottom keep their current values and only the top is recomputed.
     */
    private fun itemSpace(viewHolder: BaseViewHolder) {
        val clRoot = viewHolder.getView<ConstraintLayout>(R.id.cl_root)
        val left = (clRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        // smaller top spacing directly below a tag header
        val top = if (viewHolder.layoutPosition > 0) {
            // At position 5 with a tag header at position 4, the top is 8 before getDp; after
            // another card, or at position 0, it is 16.
            val lastPosition = viewHolder.layoutPosition - 1
            if (getItemViewType(lastPosition) == 0) {
                8
            } else {
                16
            }
        } else {
            16
        }.getDp()

        val right = (clRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
        val bottom = (clRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        // The hard cast requires cl_root to be the item's root inside the RecyclerView, where its
        // params are RecyclerView.LayoutParams.
        val params = clRoot.layoutParams as RecyclerView.LayoutParams
        params.setMargins(
            left,
            top,
            right,
            bottom
        )
        // Reassigning the params requests a new layout pass so the changed margin takes effect.
        clRoot.layoutParams = params
    }
}
