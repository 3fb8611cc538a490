/*
 * A label whose border and text color follow a section type or a completion flag. init sets fixed
 * padding once. setText picks the label text and builds a rounded 0.5dp outline through
 * ShapeBuilder, then applies the same color to the text.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elrelio.logic.R

/**
 * 按章节类型显示带边框颜色的标签
 */
class SectionTypeTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
  init {
    setPadding(6.dp, 2.dp, 6.dp, 3.dp)
  }

  /**
   * Type 0 swaps str for the not-updated string resource. isComplete overrides the type color, so
   * a completed type 70 shows colorSectionComplete rather than colorSectionQues. The two branches
   * exclude each other, so each call sets exactly one background.
   */
  fun setText(str: String, sectionType: Int, isComplete: Boolean) {
    setText(if (sectionType == 0) context.getString(R.string.new_course_section_not_update) else str)
    if (isComplete) {
      val shape = ShapeBuilder()
        .stroke(R.color.colorSectionComplete, 0.5f, isDp = true)
        .corner(4f, true)
        .build()
      background = shape
      setTextColor(context.color(R.color.colorSectionComplete))
    }
    if (!isComplete) {
      val colorResId = fetchColorByType(sectionType)

      val shape = ShapeBuilder()
        .stroke(colorResId, 0.5f, isDp = true)
        .corner(4f, true)
        .build()
      background = shape
      setTextColor(context.color(colorResId))
    }
  }

  /**
   * Returns a color resource ID, not a resolved color. Unlisted codes such as 2 fall to
   * mba_primary_text_color. setText resolves the ID for the text but passes it raw to stroke.
   */
  private fun fetchColorByType(sectionType: Int): Int {
    return when (sectionType) {
      0 -> R.color.mba_prompt_text_color
      1, 14 -> R.color.colorSectionVideo
      30, 50 -> R.color.colorSectionExam
      70 -> R.color.colorSectionQues
      20, 21 -> R.color.colorSectionPaper
      else -> R.color.mba_primary_text_color
    }
  }
}
