/*
 * Renders one school card from an AISchoolInfo. The layout is inflated into the view once, and
 * bindView fills in the logo, name, major line, tuition, class location, three value/year stat
 * pairs and an arrow, then syncs a row of nature tags. Two caches make repeated binds cheap. The
 * last logo string skips an unchanged image reload, and a list hash stored as a tag on the tag
 * container skips rebuilding tags when the hash has not changed. bindView can be called any number
 * of times after construction, and it looks up every child by id on each call.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.util.imageloader.loadAvatar
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.AISchoolInfo

class TargetSchoolView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Logo last handed to the image loader. It starts as null, so the first bind with a non-null
     * logo always loads, and later binds with the same logo skip the reload.
     */
    private var lastSchoolLogo: String? = null

    init {
        // Inflates into this view itself, so every findViewById in bindView finds the inflated
        // children.
        inflate(context, R.layout.view_target_school, this)
    }

    /**
     * Writes every field of info into the card. showArrow switches the arrow between VISIBLE and
     * INVISIBLE, so the arrow keeps its space either way.
     */
    fun bindView(info: AISchoolInfo, showArrow: Boolean) {
        if (lastSchoolLogo != info.logo) {
            lastSchoolLogo = info.logo
            findViewById<ImageView>(R.id.iv_school_logo).loadAvatar(info.logo, 62.dp)
        }
        findViewById<TextView>(R.id.tv_school_name).text = info.schoolName
        // Joins the three fields with a middle dot, for example majorType A, enrollMajor B and
        // projectType C give "A·B·C".
        findViewById<TextView>(R.id.tv_major).text =
            "${info.majorType}·${info.enrollMajor}·${info.projectType}"
        val tuition = info.tuition
        // A non-empty tuition has its line breaks removed so it stays on one line after the
        // prefix. A null or empty tuition shows a bare "--" without the prefix.
        if (!tuition.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_schooling).text =
                "学费：${tuition.replace("\n", "")}"
        } else {
            findViewById<TextView>(R.id.tv_schooling).text = "--"
        }
        // Unlike tuition, a missing address keeps the "上课：" prefix and shows "上课：--".
        findViewById<TextView>(R.id.tv_place_of_class).text =
            "上课：${info.studyAddress.ifNullOrEmpty { "--" }}"
        // Each of the three stats pairs a value with its year label, and both are assigned
        // directly with no fallback text.
        findViewById<CustomTextView>(R.id.tv_value_zsrs).text = info.enrollment
        findViewById<TextView>(R.id.tv_label_zsrs).text = info.enrollmentYear

        findViewById<CustomTextView>(R.id.tv_value_fsffsx).text = info.gradeLine
        findViewById<TextView>(R.id.tv_label_fsffsx).text = info.gradeLineYear

        findViewById<CustomTextView>(R.id.tv_value_flb).text = info.enrollRate
        findViewById<TextView>(R.id.tv_label_flb).text = info.enrollRateYear

        findViewById<ImageView>(R.id.icon_arrow).visibility =
            if (showArrow) View.VISIBLE else View.INVISIBLE
        // A null natureList is treated as empty, so the sync below removes every tag child.
        val list = info.natureList ?: mutableListOf()
        val container = findViewById<LinearLayout>(R.id.tv_school_type)

        // The signature is the list's hashCode, so an equal list in the same order skips the
        // rebuild. On the first bind the tag is null, which never equals an Int, so the rebuild
        // always runs.
        if (container.getTag(R.id.tag_bound_signature) != list.hashCode()) {
            container.setTag(R.id.tag_bound_signature, list.hashCode())

            // 同步 TextView（数量不足时新建）
            while (container.childCount > list.size) {
                // Drops children from the end until the count matches, for example 3 children and
                // 2 tags removes the last child.
                container.removeViewAt(container.childCount - 1)
            }
            while (container.childCount < list.size) {
                // Appends each missing tag as a 12sp TextView with a stroked, rounded background
                // and a 4dp right margin between tags.
                container.addView(TextView(context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    setTextColor(context.color(R.color.mba_theme_normal_color))
                    setPadding(6.dp, 1.dp, 6.dp, 2.dp)
                    background = ShapeBuilder().apply {
                        stroke("#FFB2CAFF", .5f)
                        corner(4f)
                    }.build()
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { rightMargin = 4.dp }
                })
            }
            // 赋值
            list.forEachIndexed { index, item ->
                if (container.getChildAt(index) !is TextView) {
                    // A non-TextView child at this index is replaced in place by a styled
                    // TextView, so the cast below always succeeds.
                    container.removeViewAt(index)
                    container.addView(TextView(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        setTextColor(context.color(R.color.mba_theme_normal_color))
                        setPadding(6.dp, 1.dp, 6.dp, 2.dp)
                        background = ShapeBuilder().apply {
                            stroke("#FFB2CAFF", .5f)
                            corner(4f)
                        }.build()
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { rightMargin = 4.dp }
                    }, index)
                }
                (container.getChildAt(index) as TextView).text = item
            }
        }
    }

    private fun createTagView(str: String) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(context.color(R.color.mba_theme_normal_color))
        setPadding(6.dp, 2.dp, 6.dp, 3.dp)
        background = ShapeBuilder().apply {
            stroke("#FFB2CAFF", .5f)
            corner(4f)
        }.build()
        text = str
    }
}
