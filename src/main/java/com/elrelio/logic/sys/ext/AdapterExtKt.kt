/*
 * Extension helpers used by list adapters to fill course and home cards and to search mixed-type
 * adapter lists. Binding helpers clear a container, add child views built by private factories in
 * a fixed order, then show or hide the container by what was added; holders get reused, so every
 * call resets what an earlier bind set. List helpers filter `MultiItemEntity` items by item type
 * and smart-cast to the wanted class, walking `CourseStage` entries down to their chapters and
 * sections.
 */
package com.elrelio.logic.sys.ext

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFit
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.setPaddingRight
import com.elneren.common.ext.visible
import com.elrelio.common.res.constant.CourseLayoutStyle
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.course_adapter.holder.BaseHolder
import com.elrelio.logic.sys.widget.CountdownView
import com.elrelio.logic.sys.widget.TeacherView
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.Teacher

/**
 * Rebuilds the teacher row from scratch, so repeated binds on a recycled row never pile up views;
 * a null list gives an empty row.
 */
fun LinearLayout.bindTeacher(
    teachersShowList: List<Teacher>?
) {
    removeAllViews()
    val teachers = teachersShowList ?: emptyList()
    // At most four entries are shown: with more than four teachers, three avatars are followed by
    // one summary entry carrying the total, e.g. 6 teachers gives 3 avatars plus a summary
    // formatted with 6, while exactly 4 shows all four.
    if (teachers.size > 4) {
        teachers.take(3).forEach {
            addView(createTeacher(context, it.avatar, it.name))
        }
        addView(
            createTeacher(
                context,
                null,
                context.getString(R.string.com_total_teacher_count).format(teachers.size)
            )
        )
    } else {
        teachers.forEach {
            addView(createTeacher(context, it.avatar, it.name))
        }
    }
}

/**
 * A null photo selects the bundled placeholder drawable, which is how the summary entry from
 * bindTeacher is drawn.
 */
private fun createTeacher(context: Context, photo: String?, name: String?): TeacherView {
    return TeacherView(context).apply {
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.rightMargin = R.dimen.sp_16.getFit()
        layoutParams = lp
        if (photo != null) {
            setTeacher(photo, name)
        } else {
            setTeacher(R.drawable.ic_avatar_more, name)
        }
    }
}

/**
 * A negative countDown hides the view; zero or more shows it, with the second callback redrawing
 * the text at 0.
 */
fun CountdownView.setHomeItemCountDown(data: Card) {
    if (data.countDown < 0) {
        gone()
    } else {
        visible()
        setTextBackground(R.drawable.shape_countdown_home_style_bg)
        data.onCountDown({
            setHomeCardDownTime(data.countdownDoc ?: "", data.countDown)
        }, {
            setHomeCardDownTime(data.countdownDoc ?: "", 0)
        })
    }
}

/**
 * All three price layouts are hidden first because the holder is reused; exactly one is then made
 * visible, checked in order: relaType 14 shows a sale range, then group buy, then reduced time,
 * then the plain sale price.
 */
fun BaseHolder<*>.setHomeTypePrice(data: Card) {
    itemView.findViewById<LinearLayout>(R.id.layout_normal_price).gone()
    itemView.findViewById<ConstraintLayout>(R.id.layout_reduce_time_price).gone()
    itemView.findViewById<TextView>(R.id.tv_group_buy_price).gone()
    if (data.relaType == 14) {
        itemView.findViewById<LinearLayout>(R.id.layout_normal_price).visible()
        val tvSalePrice = itemView.findViewById<TextView>(R.id.tv_sale_price)
        setPriceRange(
            tvSalePrice,
            data.salePriceMin,
            data.salePriceMax,
            data.salePriceMinName,
            data.salePriceMaxName,
            R.dimen.sp_22.getFit(),
            R.dimen.sp_12.getFit(),
            R.dimen.sp_22.getFit()
        )
        val tvOriginPrice = itemView.findViewById<TextView>(R.id.tv_origin_price)
        setOriginalPrice(
            tvOriginPrice,
            data.originalPrice,
            data.originalPriceName
        )
    } else {
        // Group buy wins over reduced time when both flags are set.
        if (data.isPintuan) {
            itemView.findViewById<TextView>(R.id.tv_group_buy_price).visible()
            val tvGroupBuyPrice = itemView.findViewById<TextView>(R.id.tv_group_buy_price)
            setPinTuanPrice(
                tvGroupBuyPrice,
                data.originalPrice, data.originalPriceName,
                data.salePriceName
            )
        } else if (data.isReduceTime) {
            itemView.findViewById<ConstraintLayout>(R.id.layout_reduce_time_price).visible()
            // Needs reducetimeActive to be non-null whenever isReduceTime is true, since `!!`
            // throws otherwise.
            itemView.findViewById<ConstraintLayout>(R.id.layout_reduce_time_price)
                .setReduceTimePrice(data.reducetimeActive!!)
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_normal_price).visible()
            val tvSalePrice = itemView.findViewById<TextView>(R.id.tv_sale_price)
            setCommonCoverPrice(tvSalePrice, data.salePrice, data.salePriceName)
            val tvOriginPrice = itemView.findViewById<TextView>(R.id.tv_origin_price)
            setOriginalPrice(tvOriginPrice, data.originalPrice, data.originalPriceName)
        }
    }
}

// Forms that pass the receiver as the first argument, as the holders and adapters call them.
@JvmName("bindTeacherOf")
fun bindTeacher(layout: LinearLayout, teachersShowList: List<Teacher>?) = layout.bindTeacher(teachersShowList)

@JvmName("setHomeItemCountDownOf")
fun setHomeItemCountDown(view: CountdownView, data: Card) = view.setHomeItemCountDown(data)

@JvmName("setHomeTypePriceOf")
fun setHomeTypePrice(holder: BaseHolder<*>, data: Card) = holder.setHomeTypePrice(data)

@JvmName("bindCourseLabelOf")
fun bindCourseLabel(box: FlexboxLayout, data: Card) = box.bindCourseLabel(data)

@JvmName("bindCourseLabelOf")
fun bindCourseLabel(
    box: FlexboxLayout,
    isReduceTime: Boolean,
    isPintTuan: Boolean,
    isLimitBuy: Boolean,
    trySee: Boolean,
    freeNumMax: Int,
    skuLabelList: List<String>?
) = box.bindCourseLabel(isReduceTime, isPintTuan, isLimitBuy, trySee, freeNumMax, skuLabelList)

/**
 * The reduced-time tag is shown only when the card also uses the small-header layout style; a
 * positive limitCnt maps to the limit-buy tag.
 */
fun FlexboxLayout.bindCourseLabel(data: Card) {
    bindCourseLabel(
        data.isReduceTime
                && data.styleType == CourseLayoutStyle.SMALL_HEADER.type,
        data.isPintuan,
        data.limitCnt > 0,
        data.trySee,
        data.hbfqFreeNumMax,
        data.skuLabelList,
    )
}

/**
 * Tags are added in a fixed order: reduced time, group buy, limit buy, free trial, interest-free
 * count, then each SKU label, so their order on screen never depends on the input.
 */
fun FlexboxLayout.bindCourseLabel(
    isReduceTime: Boolean,
    isPintTuan: Boolean,
    isLimitBuy: Boolean,
    trySee: Boolean,
    freeNumMax: Int,
    skuLabelList: List<String>?,
    marginRight: Int = getDp(10),
    block: ((FlexboxLayout) -> Unit)? = null
) {
    removeAllViews()
    if (isReduceTime) {//减时课
        addView(
            createCourseLabel(
                context,
                R.drawable.iv_home_label_reduce_time,
                marginRight
            )
        )
    }
    if (isPintTuan) {//拼团
        addView(
            createCourseLabel(
                context,
                R.drawable.iv_home_label_pintuan,
                marginRight
            )
        )
    }
    if (isLimitBuy) {//限购
        addView(
            createCourseLabel(
                context,
                R.drawable.iv_home_limit_buy_lable,
                marginRight
            )
        )
    }
    if (trySee) {//免费试看
        addView(
            createCourseLabel(
                context,
                R.drawable.iv_home_label_try,
                marginRight
            )
        )
    }
    // A zero or negative count adds no tag; a positive one is formatted into the text, e.g. 12
    // fills the format slot with 12.
    if (freeNumMax > 0) {
        addView(
            createCourseLabel(
                context,
                context.getString(
                    R.string.home_course_label_free_interest
                ).format(freeNumMax),
                R.drawable.shape_home_card_free_interest_tag_bg,
                R.color.homeFreeInterest,
                marginRight
            )
        )
    }
    if (skuLabelList != null) {
        skuLabelList.forEach {
            addView(
                createCourseLabel(
                    context,
                    it,
                    R.drawable.shape_home_card_tag_bg,
                    R.color.mba_theme_normal_color,
                    marginRight
                )
            )
        }
    }
    // The optional block runs before the visibility check, so views it adds also keep the layout
    // shown; with no children the layout is hidden.
    if (block != null) block(this)
    visible(childCount != 0)
}

/**
 * Image tags get a fixed 20dp height and wrapping width, with a bottom margin that spaces rows
 * when the flexbox wraps.
 */
private fun createCourseLabel(context: Context, imRes: Int, marginRight: Int = getDp(10)): ImageView {
    return ImageView(context).apply {
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            getDp(20)
        )
        lp.bottomMargin = getDp(10)
        lp.rightMargin = marginRight
        layoutParams = lp
        setBackgroundResource(imRes)
    }
}

private fun createCourseLabel(
    context: Context,
    tagText: String,
    bgInt: Int,
    color: Int,
    marginRight: Int = getDp(10)
): TextView {
    return TextView(context).apply {
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            getDp(20)
        )
        lp.bottomMargin = getDp(10)
        lp.rightMargin = marginRight
        layoutParams = lp
        text = tagText
        // Size is read from a dimension resource already in pixels, hence the PX unit rather than
        // SP.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.sp_12.getFit().toFloat())
        setBackgroundResource(bgInt)
        setTextColor(context.color(color))
        setPaddingLeft(R.dimen.dp_6.getFit())
        setPaddingRight(R.dimen.dp_6.getFit())
        gravity = Gravity.CENTER
    }
}

/**
 * Items whose type matches but whose class is not T are skipped silently instead of failing the
 * cast.
 */
inline fun <reified T : MultiItemEntity> List<MultiItemEntity>.forEachByType(
    type: Int,
    block: (T) -> Unit,
) {
    filter { it.itemType == type }.forEach {
        if (it is T) block(it)
    }
}

inline fun <reified T : MultiItemEntity> List<MultiItemEntity>.forEachByType(
    predicate: (MultiItemEntity) -> Boolean,
    block: (T) -> Unit,
) {
    filter { predicate(it) }.forEach {
        if (it is T) block(it)
    }
}

/**
 * The index counts every item of the matching type, including ones skipped for not being T, so
 * indices can have gaps.
 */
inline fun <reified T : MultiItemEntity> List<MultiItemEntity>.forEachIndexByType(
    type: Int,
    block: (index: Int, item: T) -> Unit,
) {
    filter { it.itemType == type }.forEachIndexed { index, t ->
        if (t is T) block(index, t)
    }
}

/**
 * Returns the first matching item in list order, or null when no item of that type and class
 * passes the predicate.
 */
inline fun <reified T : MultiItemEntity> List<MultiItemEntity>.findItemByType(
    type: Int,
    predicate: (item: T) -> Boolean,
): T? {
    filter { it.itemType == type }.forEach {
        if (it is T) {
            if (predicate(it)) return it
        }
    }
    return null
}

/**
 * The index passed to block restarts at 0 for every chapter, so it is a position within its
 * chapter, not across the course.
 */
fun List<MultiItemEntity>.forEachSection(
    block: (index: Int, item: Section) -> Unit,
) {
    filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach {
        if (it is CourseStage) {
            it.chapterList.forEach { chapter ->
                chapter.sectionList.forEachIndexed { index, section ->
                    block(index, section)
                }
            }
        }
    }
}

/**
 * Because forEach is inline, this return leaves the whole function, so only the first section with
 * a matching id is handled, even when ids repeat in later chapters.
 */
fun List<MultiItemEntity>.forEachSectionById(
    sectionId: Int,
    block: (index: Int, item: Section) -> Unit,
) {
    filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .forEach {
            if (it is CourseStage) {
                it.chapterList.forEach { chapter ->
                    chapter.sectionList
                        .forEachIndexed { index, section ->
                            if (sectionId == section.id) {
                                block(index, section)
                                return
                            }
                        }
                }
            }
        }
}

/**
 * The index is the position among type-17 items, which can differ from the adapter position of the
 * stage.
 */
fun List<MultiItemEntity>.forEachStage(
    block: (index: Int, item: CourseStage) -> Unit,
) {
    filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEachIndexed { index, multiItemEntity ->
        if (multiItemEntity is CourseStage) {
            block(index, multiItemEntity)
        }
    }
}

/**
 * Collects type-17 items that are CourseStage into a new list, keeping their order.
 */
fun List<MultiItemEntity>.fetchStage(): List<CourseStage> {
    val arr = arrayListOf<CourseStage>()
    filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach {
        if (it is CourseStage) arr.add(it)
    }
    return arr
}

/**
 * Flattens every stage's chapters into one list, stage by stage in order.
 */
fun List<MultiItemEntity>.fetchChapter(): List<CourseChapter> {
    val arr = arrayListOf<CourseChapter>()
    filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach {
        if (it is CourseStage) {
            it.chapterList.forEach { chapter ->
                arr.add(chapter)
            }
        }
    }
    return arr
}

/**
 * A null item skips binding; otherwise block runs with the holder's itemView as receiver, so view
 * lookups inside it resolve against that row.
 */
fun <V : BaseViewHolder, T> bindWith(
    viewHolder: V,
    item: T?,
    block: View.(item: T) -> Unit
) {
    item ?: return
    viewHolder.itemView.run {
        block(item)
    }
}

/**
 * Same null skip as bindWith, but block runs with the holder itself as receiver.
 */
fun <V : BaseViewHolder, T> bindWithHolder(
    viewHolder: V,
    item: T?,
    block: V.(item: T) -> Unit
) {
    item ?: return
    viewHolder.run {
        block(item)
    }
}

/**
 * Compares the adapter position with the list's last index, e.g. position 4 in a list of 5 returns
 * true.
 */
fun <V : BaseViewHolder, T> V.isLast(data: List<T>): Boolean {
    return this.bindingAdapterPosition == data.lastIndex
}

fun <V : BaseViewHolder> V.isFirst(): Boolean {
    return this.bindingAdapterPosition == 0
}

fun <T> List<T>.isOnlyOne(): Boolean {
    return this.size == 1
}
