/*
 * Renders a teacher's introduction, passed in as a markdown string, into a MarkdownTextView with
 * white text, a translucent background and underlined links. newInstance stores the text in the
 * arguments, so it survives the fragment being recreated, and onViewCreated parses it once the
 * view exists.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.Utils
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseLazyFragment
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.MarkdownTextView
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault

class TeacherProfileFragment : BaseLazyFragment() {
    companion object {

        private const val TEACHER_PROFILE = "teacherProfile"

        /**
         * A null profile is stored as is and later reaches processor.parse unchanged.
         */
        fun newInstance(teacherProfile: String?) = TeacherProfileFragment().apply {
            arguments = Bundle().apply {
                putString(TEACHER_PROFILE, teacherProfile)
            }

        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_teacher_profile
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The processor is built from the application context, but the link color needs the
        // fragment's own context.
        val processor = MarkdownProcessor(Utils.app)
        processor.factory(TextFactory.create())
        processor.config(
            com.yydcdut.markdown.MarkdownConfiguration.Builder(Utils.app).setTheme(object : ThemeDefault() {
                override fun getBackgroundColor() = ContextCompat.getColor(Utils.app, R.color.colorTranslucent)
                override fun getStringColor() = ContextCompat.getColor(Utils.app, R.color.colorWhite)
            }).showLinkUnderline(true).setLinkFontColor(
                this@TeacherProfileFragment.context?.let { color(it, R.color.colorTheme) } ?: Color.RED
            ).setDefaultImageSize(ScreenUtils.getScreenWidth(), 400).build()
        )
        requireView().findViewById<MarkdownTextView>(R.id.rich_text)
            .setText(processor.parse(arguments?.getString(TEACHER_PROFILE)), TextView.BufferType.SPANNABLE)


    }


}
