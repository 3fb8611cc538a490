/*
 * Shows a fullscreen dialog with a title, a body and an optional action button. The content is
 * gathered by chained setters and applied all at once in initView, so setters called after
 * initView has run are not shown. The background container, the close icon and the action button
 * all dismiss the dialog.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault

class KnowledgeDialog(context: Context) : BaseDialog(context) {

    /**
     * Zero means no title resource; only positive ids are applied.
     */
    private var titleId :Int = 0
    private var titleStr :CharSequence?=null
    private var contentMd :CharSequence?=null
    private var contentStr :CharSequence?=null
    private var optStr :CharSequence?=null
    /**
     * Created on first use for markdown and then reused.
     */
    private var markdownProcessor: MarkdownProcessor? = null

    override fun fullscreen(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_kwonledge_dialog
    }

    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_container).click {
            this.dismiss()
        }
        findViewById<ImageView>(com.misalix.router.R.id.iv_close).click {
            this.dismiss()
        }
        findViewById<TextView>(R.id.opt_btn).click {
            this.dismiss()
        }

        // A non-empty titleStr wins over titleId; if neither is set, the layout's own title text
        // stays.
        if (titleStr.isNullOrEmpty()){
            if (titleId > 0){
                findViewById<TextView>(R.id.tv_title).setText(titleId)
            }
        }else{
            findViewById<TextView>(R.id.tv_title).setText(titleStr)
        }

        // Non-empty markdown wins over plain text; if neither is set, the body is set to null.
        if (contentMd.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_guide).setText(contentStr)
        }else{
            if (markdownProcessor == null){
                // Markdown is styled with the default theme and underlined links in colorTheme.
                markdownProcessor = MarkdownProcessor(context).apply {
                    factory(TextFactory.create())
                    config(MarkdownConfiguration.Builder(context).setTheme(
                        ThemeDefault()).setLinkFontColor(context.color(R.color.colorTheme))
                        .showLinkUnderline(true).build())
                }
            }
            val tvGuide = findViewById<TextView>(R.id.tv_guide)
            // If parse returns null, the raw markdown text is shown as it is.
            val textStr = markdownProcessor?.parse(contentMd)?: contentMd
            tvGuide.setText(textStr)
        }

        // The button is hidden when it has no text, so it only appears when setOptBtnText got a
        // non-empty value.
        if (optStr.isNullOrEmpty()){
            findViewById<View>(R.id.opt_btn).gone()
        }else{
            findViewById<TextView>(R.id.opt_btn).apply {
                visible()
                setText(optStr)
            }
        }
    }

    /**
     * This and the other setters only store values and return the dialog for chaining; initView
     * reads them.
     */
    fun setKnowledgeTitle(title: Int): KnowledgeDialog {
        this@KnowledgeDialog.titleId = title
        return this
    }

    fun setKnowledgeTitle(title: CharSequence): KnowledgeDialog {
        this@KnowledgeDialog.titleStr = title
        return this
    }

    fun setKnowledgeMarkdown(str: CharSequence): KnowledgeDialog {
        this@KnowledgeDialog.contentMd = str
        return this
    }

    fun setKnowledgeText(str: CharSequence): KnowledgeDialog {
        this@KnowledgeDialog.contentStr = str
        return this
    }

    fun setOptBtnText(str: CharSequence?): KnowledgeDialog {
        this@KnowledgeDialog.optStr = str
        return this
    }
}
