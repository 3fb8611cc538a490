/*
 * Full-screen guide dialog whose title, body and vertical margins are collected by chained setters
 * and applied when initView runs. A string title wins over a resource title, and markdown content
 * wins over plain text. Markdown is rendered by a MarkdownProcessor built lazily and kept for
 * later initView calls. Tapping the outer container or the close icon dismisses the dialog.
 */
package com.elrelio.logic.sys.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault

@SuppressLint("ViewConstructor")
class GuideDialog(context: Context) : BaseDialog(context) {
    private var markdownProcessor: MarkdownProcessor? = null
    private var titleId = 0

    private var titleStr: CharSequence? = null
    private var contentMd: CharSequence? = null
    private var contentStr: CharSequence? = null

    private var marginTop: Int? = null
    private var marginBottom: Int? = null

    @SuppressLint("SetTextI18n")
    override fun initView() {
        this.findViewById<RelativeLayout>(R.id.rl_container).click {
            this.dismiss()
        }
        this.findViewById<ImageView>(com.misalix.router.R.id.iv_close).click {
            this.dismiss()
        }
        if (titleStr.isNullOrEmpty()) {
            // A resource id of 0 means no title was set, so the layout's own title text stays.
            if (titleId > 0) {
                this.findViewById<TextView>(R.id.tv_title).setText(titleId)
            }
        } else {
            this.findViewById<TextView>(R.id.tv_title).text = titleStr
        }
        // When no markdown is set, the plain text is shown even if it is null.
        if (contentMd.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_guide).text = contentStr
        } else {
            // The processor is built once, with the default theme and underlined links in the
            // theme color, then reused.
            if (markdownProcessor == null) {
                val mdProcessor = MarkdownProcessor(context)

                // markdown factory
                mdProcessor.factory(TextFactory.create())

                // add markdown config
                val mdConfig = MarkdownConfiguration.Builder(context)
                    .setTheme(ThemeDefault())
                    .setLinkFontColor(context.color(R.color.colorTheme))
                    .showLinkUnderline(true)
                    .build()

                mdProcessor.config(mdConfig)
                markdownProcessor = mdProcessor
            }
            // If parsing yields null, the raw markdown text is shown instead.
            this.findViewById<TextView>(R.id.tv_guide).text = markdownProcessor?.parse(contentMd) ?: contentMd
        }
        // Only the top and bottom margins change, and only when their setters were called; left
        // and right keep the layout's values. For example, setMarginTop(40) sets topMargin to 40
        // and leaves bottomMargin unchanged.
        content.findViewById<RelativeLayout>(R.id.rl_guide_dialog).let {
            val layoutParams = (it.layoutParams as RelativeLayout.LayoutParams)
            it.layoutParams = layoutParams.apply {
                setMargins(
                    layoutParams.leftMargin,
                    marginTop ?: layoutParams.topMargin,
                    layoutParams.rightMargin,
                    marginBottom ?: layoutParams.bottomMargin
                )
            }
        }
    }

    fun setGuideTitle(title: Int): GuideDialog {
        this.titleId = title
        return this
    }

    fun setGuideTitle(title: CharSequence): GuideDialog {
        this.titleStr = title
        return this
    }

    fun setGuideMarkdown(str: CharSequence): GuideDialog {
        this.contentMd = str
        return this
    }

    fun setGuideText(str: CharSequence): GuideDialog {
        this.contentStr = str
        return this
    }

    fun setMarginTop(top: Int): GuideDialog {
        this.marginTop = top
        return this
    }

    fun setMarginBottom(bottom: Int): GuideDialog {
        this.marginBottom = bottom
        return this
    }

    override fun fullscreen(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.layout_guide_dialog
}
