/*
 * Renders a mixed list of schools and their academies in a RecyclerView. Type-0 items are
 * SchoolInfoBean headers and type-1 items are AcademyInfoBean rows; convert casts each item by the
 * holder's view type and skips the bind if the cast fails. Callers feed data through provideData,
 * which stores the select-school and select-major flags before replacing the list so every later
 * bind reads them. showTopTips changes the first row's top spacing. The academy rows of one school
 * form one white card, closed at the bottom by the row marked isLastOfSchool, and label chips for
 * both types come from buildTagView.
 */
package com.elrelio.logic.module.discover.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.util.getString
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.module.study.ui.SchoolAttrView
import com.elrelio.service_lib.api.bean.AcademyInfoBean
import com.elrelio.service_lib.api.bean.SchoolInfoBean

class SchoolSearchCollectAdapter :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(arrayListOf()) {
    /**
     * Built on first access without locking, then this one Drawable is shared by every tag that
     * uses it.
     */
    private val hotBg: Drawable by lazy(LazyThreadSafetyMode.NONE) {
        val builder = ShapeBuilder()
        builder.corner(10f, 0f, 0f, 10f)
        builder.solid("#F74F4F")
        builder.build()
    }
    private val updateBg: Drawable by lazy(LazyThreadSafetyMode.NONE) {
        val builder = ShapeBuilder()
        builder.corner(10f, 0f, 0f, 10f)
        builder.solid(R.color.colorTheme)
        builder.build()
    }
    /**
     * Both flags are set only through provideData and are read on every academy bind.
     */
    private var isForSelectSchool = false
    private var selectMajor = false

    init {
        // The itemType of each MultiItemEntity must be 0 or 1 to get one of these layouts.
        addItemType(0, R.layout.item_search_collect_school)
        addItemType(1, R.layout.item_search_collect_academy)
    }

    override fun convert(viewHolder: BaseViewHolder, item: MultiItemEntity?) {
        when (viewHolder.itemViewType) {
            0 -> {
                //渲染院校信息
                val school = item as? SchoolInfoBean ?: return
                val ivSchoolCover = viewHolder.getView<ImageView>(R.id.iv_school_cover)
                ivSchoolCover.loadImageCircle(school.uniLogo)
                val llSchoolLabel = viewHolder.getView<LinearLayout>(R.id.ll_school_label)
                // Recycled holders still carry the previous school's chips, so they are cleared
                // before new ones are added.
                llSchoolLabel.removeAllViews()
                val rootView = viewHolder.getView<View>(R.id.root_view)
                if (school.labelList?.isNotEmpty() == true) {
                    school.labelList?.forEachIndexed { index, label ->
                        val tv = buildTagView(label)
                        llSchoolLabel.addView(tv)
                        // Every chip but the first gets a 4dp left gap. With three labels, the
                        // second and third are spaced and the first stays flush.
                        if (index > 0) {
                            val lp = tv.layoutParams as? ViewGroup.MarginLayoutParams
                            tv.updateLayoutParams<LinearLayout.LayoutParams> {
                                setMargins(
                                    4.getDp(),
                                    lp?.topMargin ?: 0,
                                    lp?.rightMargin ?: 0,
                                    lp?.bottomMargin ?: 0
                                )
                            }
                        }
                    }
                }

                // Only the row at position 0 loses its top gap, and only while showTopTips is
                // true. Position 0 with showTopTips false, or any other position, gets 16dp.
                val topDp = if (viewHolder.layoutPosition == 0 && showTopTips) {
                    0
                } else {
                    16.getDp()
                }
                val lp = rootView.layoutParams as? ViewGroup.MarginLayoutParams
                rootView.updateLayoutParams<RecyclerView.LayoutParams> {
                    setMargins(
                        lp?.leftMargin ?: 0,
                        topDp,
                        lp?.rightMargin ?: 0,
                        lp?.bottomMargin ?: 0
                    )
                }
                viewHolder.setText(R.id.tv_school_name, school.uniName)

            }
            1 -> {
                //渲染学校专业等详细信息
                val academy = item as? AcademyInfoBean ?: return
                // setText returns the holder itself, so tvAcademyName is the BaseViewHolder used
                // for the chained lookups below, not a TextView.
                val tvAcademyName = viewHolder.setText(R.id.tv_academy_name, academy.name)
                val ssaEnter = tvAcademyName.getView<SchoolAttrView>(R.id.school_attr_view)
                // In select-major mode the major list is passed as null, while the city,
                // enrollment and matriculate values are always passed.
                ssaEnter.bindData(
                    if (selectMajor) {
                        null
                    } else {
                        academy.majorList
                    },
                    academy.cityList, academy.enrollment, academy.matriculate
                )
                // In select-school mode, the detail arrow is gone and the collect icon is hidden.
                // Otherwise both show, with the icon's selected state taken from collect.
                tvAcademyName
                    .setGone(R.id.iv_enter_detail, isForSelectSchool)
                    .getView<ImageView>(R.id.iv_academy_collect).apply {
                        this.isSelected = academy.collect
                        this.isVisible = !isForSelectSchool
                    }
                val llAcademyLabels = tvAcademyName.getView<LinearLayout>(R.id.ll_academy_label)
                // A null or empty labels list hides the container, and its old chips are then left
                // in place because nothing is drawn.
                if (academy.labels?.isNotEmpty() == true) {
                    llAcademyLabels.isVisible = true
                } else {
                    llAcademyLabels.isVisible = false
                }
                if (llAcademyLabels.isVisible) {
                    llAcademyLabels.removeAllViews()
                    academy.labels?.forEachIndexed { index, label ->
                        val tv = buildTagView(label)
                        llAcademyLabels.addView(tv)
                        if (index > 0) {
                            val lp = tv.layoutParams as? ViewGroup.MarginLayoutParams
                            tv.updateLayoutParams<LinearLayout.LayoutParams> {
                                setMargins(
                                    4.getDp(),
                                    lp?.topMargin ?: 0,
                                    lp?.rightMargin ?: 0,
                                    lp?.bottomMargin ?: 0
                                )
                            }
                        }
                    }

                }
                val tvTag = tvAcademyName.getView<TextView>(R.id.tv_tag)
                // isUpdate wins over hot for both text and background, so an item that is both
                // updated and hot shows the update tag.
                tvTag.text = if (academy.isUpdate) {
                    getString(R.string.school_tag_update)
                } else {
                    getString(R.string.school_tag_hot)
                }
                tvTag.background = if (academy.isUpdate) {
                    updateBg
                } else {
                    hotBg
                }
                // The tag is made invisible rather than gone when it is neither updated nor hot,
                // so it keeps its space in the layout.
                tvTag.isInvisible = if (!academy.isUpdate && !academy.hot) {
                    true
                } else {
                    false
                }
                val fl = tvAcademyName.getView<FrameLayout>(R.id.fl_parent)
                // The result depends only on isLastOfSchool. The last academy of a school gets the
                // rounded-bottom shape and 16dp padding, and the others get plain white with no
                // padding so they join up.
                if ((academy.isFirstOfSchool && academy.isLastOfSchool) || academy.isLastOfSchool) {
                    fl.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
                    fl.setPaddingBottom(16.getDp())
                } else {
                    fl.setBackgroundResource(R.color.colorWhite)
                    fl.setPaddingBottom(0)
                }
                val bottomMargin = when {
                    // Only the final item in the whole list gets the 72dp bottom margin. With five
                    // items, position 4 gets it and positions 0–3 get 0.
                    viewHolder.layoutPosition == data.lastIndex -> {
                        72.getDp()
                    }
                    else -> {
                        0
                    }
                }
                val lp = fl.layoutParams as? ViewGroup.MarginLayoutParams
                fl.updateLayoutParams<RecyclerView.LayoutParams> {
                    setMargins(
                        lp?.leftMargin ?: 0,
                        lp?.topMargin ?: 0,
                        lp?.rightMargin ?: 0,
                        bottomMargin
                    )
                }
                // Clicks on these three views are sent to the adapter's child-click listener, not
                // to the item click.
                tvAcademyName.addOnClickListener(
                    R.id.tv_academy_name,
                    R.id.iv_academy_collect,
                    R.id.iv_enter_detail
                )

            }
        }
    }

    /**
     * Builds a new chip view with its own drawable on each call: 11sp text, 6dp by 3dp padding and
     * a 4-corner outline on a white fill.
     */
    private fun buildTagView(text: String): TextView {
        val tv = TextView(mContext)
        tv.text = text
        tv.textSize = 11f
        val textColor = Color.parseColor("#3877FF")
        tv.setTextColor(textColor)
        tv.setPadding(
            6.getDp(), 3.getDp(), 6.getDp(), 3.getDp()
        )
        val builder = ShapeBuilder()
        builder.corner(4f)
        builder.stroke("#B2CAFF", 0.5f)
        builder.solid(R.color.colorWhite)
        tv.background = builder.build()
        return tv
    }

    //第一个item，设置为0；其他的，设置为16
    var showTopTips = false
        set(value) {
            // Setting the value it already has does nothing, so no refresh is triggered.
            if (value == field) {
                return
            }
            notifyDataSetChanged()
            field = value
        }

    fun provideData(
        list: List<MultiItemEntity>,
        isForSelectSchool: Boolean = false,
        selectMajor: Boolean = false
    ) {
        // The flags are stored before setNewData so that the binds it triggers already see the new
        // mode.
        this.isForSelectSchool = isForSelectSchool
        this.selectMajor = selectMajor
        setNewData(list)
    }
}
