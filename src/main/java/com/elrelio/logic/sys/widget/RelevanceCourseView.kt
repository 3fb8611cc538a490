/*
 * Shows related courses as checkable labels wrapped in a FlexboxLayout, and collapses them to two
 * rows with a toggle when they wrap to more than two. setRelaSkuList rebuilds the labels, then
 * after layout records each row's bottom in rowList. expandFlexboxLayout sizes the box from those
 * bottoms according to isExpand, and changeExpandUi updates the toggle's text and arrow. Every
 * constructor wires the toggle the same way: flip isExpand, resize the box, then refresh the
 * toggle. Label clicks go to the listener set through setCourseClickListener.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RelaSkuItem
import kotlinx.android.synthetic.main.layout_relevance_course.view.*

class RelevanceCourseView : LinearLayout {
    private var isExpand = false
    // Distinct bottom edges of the label rows in px, in child order, so index 1 is the second row
    // and the last entry is the lowest row; it is filled only after layout.
    private val rowList = mutableListOf<Int>()
    private var onCourseClickListener: ((RelaSkuItem) -> Unit)? = null
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.layout_relevance_course, this)
        layout_more.setOnClickListener {
            isExpand = !isExpand
            expandFlexboxLayout()
            changeExpandUi()
        }
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_relevance_course, this)
        layout_more.setOnClickListener {
            isExpand = !isExpand
            expandFlexboxLayout()
            changeExpandUi()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_relevance_course, this)
        layout_more.setOnClickListener {
            isExpand = !isExpand
            expandFlexboxLayout()
            changeExpandUi()
        }
    }

    // A null list hides the whole view; otherwise the labels are rebuilt, and the label whose
    // typeRelateId, as a string, equals id is shown checked.
    fun setRelaSkuList(relaSkuList: List<RelaSkuItem>?, id: String) {
        relaSkuList?.let {
            isExpand = false
            visible()
            box_relevance_course.removeAllViewsInLayout()
            (box_relevance_course.layoutParams as LayoutParams).run {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                box_relevance_course.layoutParams = this
            }
            it.forEachIndexed { i, li ->
                box_relevance_course.addView(
                    createCourseLabel(box_relevance_course, li, li.typeRelateId.toString() == id), i
                )
            }
            rowList.clear()
            // Collect the distinct row bottoms once the labels have been laid out
            box_relevance_course.post {
                (0 until box_relevance_course.childCount).forEach {
                    val view = box_relevance_course.getChildAt(it)
                    // Labels share text size and padding, so the labels in one row share a bottom
                    // and add a single entry; for example, seven labels over three rows leave
                    // three bottoms.
                    if (rowList.isEmpty() || !rowList.contains(view.bottom))
                        rowList.add(view.bottom)
                }

                // With three or more rows the box collapses to two rows, since isExpand was reset
                // to false, and the toggle appears; with two or fewer rows every label shows, with
                // 6dp of extra bottom padding.
                if (rowList.size > 2) {
                    changeExpandUi()
                    expandFlexboxLayout()
                    layout_more.visible()
                } else {
                    layout_more.gone()
                    box_relevance_course.setPaddingBottom(6.dp)
                }
            }
        } ?: gone()
    }

    // Collapsed height is the second row's bottom plus 14dp, and expanded height is the last row's
    // bottom plus 14dp; for example, bottoms of 60, 120 and 180 px with 14dp = 42px give 162 px
    // collapsed and 222 px expanded. The collapsed case needs at least two rows, which holds
    // because the toggle is shown only with more than two.
    private fun expandFlexboxLayout() {
        if (rowList.isEmpty()) {
            return
        }
        (box_relevance_course.layoutParams as LayoutParams).run {
            if (isExpand) {
                height = rowList.last() + 14.dp
            }
            if (!isExpand) {
                height = rowList[1] + 14.dp
            }
            box_relevance_course.layoutParams = this
        }
    }

    private fun changeExpandUi() {
        if (isExpand) {
            tv_more.text = context.getString(R.string.com_pack_up)
            iv_more.rotation = 180f
        }
        if (!isExpand) {
            tv_more.text = context.getString(R.string.com_see_more)
            iv_more.rotation = 0f
        }
    }

    // Each label gets 14dp right and top margins, 14sp text and the selector background; checked
    // labels use the theme color and others use the primary text color.
    private fun createCourseLabel(layout: FlexboxLayout, item: RelaSkuItem, isCheck: Boolean): CheckedTextView {
        val role = CheckedTextView(layout.context)
        val layoutParams = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.rightMargin = 14.dp
        layoutParams.topMargin = 14.dp
        role.layoutParams = layoutParams
        role.text = item.skuNameShort
        role.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        role.setPadding(10.dp, 6.dp, 10.dp, 6.dp)
        role.isChecked = isCheck
        if (isCheck) {
            role.setTextColor(layout.context.color(R.color.mba_theme_normal_color))
        }
        if (!isCheck) {
            role.setTextColor(layout.context.color(R.color.mba_primary_text_color))
        }
        role.setBackgroundResource(R.drawable.selector_relevance_course)
        // The listener field is read at click time, so a listener set later still applies to
        // existing labels; with none set, a click does nothing.
        role.setOnClickListener {
            onCourseClickListener?.invoke(item)
        }
        return role
    }

    fun setCourseClickListener(listener: (RelaSkuItem) -> Unit) {
        onCourseClickListener = listener
    }
}
