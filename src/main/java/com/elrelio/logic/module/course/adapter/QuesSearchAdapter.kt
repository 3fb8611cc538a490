/*
 * Lists question search results as a single section: the first row can carry a section header and
 * the last row a more link. Every row shows the subject, the paper and rich-text content with
 * search keywords highlighted. setNewData stores the section state (header flag, type, title,
 * total count and keywords) before it hands the rows to the base adapter, and convert reads that
 * state on every bind. A click on the rich text reports the row position through
 * onChildClickCallback. The type-count view and the more view are registered as child click
 * targets for the base adapter's child click listener.
 */
package com.elrelio.logic.module.course.adapter

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SearchQues

class QuesSearchAdapter(data: List<SearchQues>?) :
        BaseQuickAdapter<SearchQues, BaseViewHolder>(R.layout.item_ques_search, data) {

    /**
     * Set only through setNewData; it controls both the header on the first row and the more link
     * on the last row.
     */
    private var showSection: Boolean = false
    var searchType: Int = 0
    private var typeTitle: String = ""
    /**
     * Total result count for the section, not the number of rows shown; it fills the all-count
     * text and decides whether the more link appears.
     */
    private var count: Int = 0
    var onChildClickCallback: OnChildClickCallback? = null
    /**
     * Built once and shared by every row as the tv_disassemble background.
     */
    private val disassembleBg = ShapeBuilder().let {
        it.corner(2f)
        it.solid(R.color.colorPrimaryA10)

        it.build()
    }
    var keywords: List<String> = listOf()


    override fun convert(helper: BaseViewHolder, item: SearchQues?) {

        //是否拆题逻辑
        helper.itemView.run {
            findViewById<TextView>(R.id.tv_disassemble).visible(item?.splitQues == true)
            findViewById<TextView>(R.id.tv_disassemble).background = disassembleBg
        }


        // The more link also needs count > 3. For example, with count 5 and three rows it appears
        // on row 2, and with count 3 it never appears.
        item?.let {
            //只在第一条展示分类标题
            helper.setGone(R.id.ly_search_section_title, showSection && helper.bindingAdapterPosition == 0)
            //只在最后一条展示更多
            helper.setGone(
                    R.id.ly_search_item_more,
                    count > 3 && helper.bindingAdapterPosition == data.lastIndex && showSection
            )
            // The divider shows on every row except the last.
            helper.setGone(R.id.v_ques_search_line, helper.bindingAdapterPosition != data.lastIndex)
            helper.setText(
                    R.id.tv_ques_search_type,
                    String.format(mContext.getString(R.string.com_all_count_temp), count)
            )
            helper.setText(R.id.tv_search_type_title, typeTitle)

            helper.setText(R.id.tv_ques_search_subject, it.subjectName)
            helper.setText(R.id.tv_ques_search_origin, it.paperName)
            helper.addOnClickListener(R.id.tv_ques_search_type)
            helper.addOnClickListener(R.id.ly_search_item_more)

            //处理内容切换占位标签
            val mdReg = """!\[cmd-markdown-logo]\((.+?)\)""".toRegex()
            // The match is non-greedy, so each image link is replaced separately.
            // "![cmd-markdown-logo](a) and ![cmd-markdown-logo](b)" becomes two placeholders, not
            // one that swallows the text between them.
            val contentText = it.content.replace(
                    mdReg,
                    mContext.resources.getString(R.string.ques_search_pic_place_holder)
            )
            val flexibleView = helper.getView<FlexibleRichTextView>(R.id.tv_ques_search_content)
            // Only the plain view click is passed on; attachment, quote and image clicks do
            // nothing.
            flexibleView.setOnClickListener(object : FlexibleRichTextView.OnViewClickListener {

                override fun onAttClick(att: Attachment?) {
                }

                override fun onQuoteButtonClick(view: View?, collapsed: Boolean) {
                }

                override fun onImgClick(imageView: ImageView?, link: String?) {
                }

                override fun onViewClick() {
                    onChildClickCallback?.onClick(helper.bindingAdapterPosition)
                }
            })
            if (keywords.isNotEmpty()) {
                runCatching {
                    // The callback receives the tokenized text and colors every case-insensitive
                    // occurrence of each non-empty keyword.
                    flexibleView.setOnSetTokenResultCallback { stringBuilder ->
                        keywords.forEach {
                            if (it.isNotEmpty()) {
                                var end = stringBuilder.indexOf(it, 0, true)
                                // indexOf returns -1 when no match is left, and that ends the
                                // loop. For example, keyword "ab" in "abxAB" is colored at 0 to 2
                                // and at 3 to 5, then the search from 4 finds nothing.
                                while (end in 0..stringBuilder.length) {
                                    stringBuilder.setSpan(
                                            ForegroundColorSpan(
                                                    getColor(
                                                            R.color.colorTheme
                                                    )
                                            ),
                                            end,
                                            end + it.length,
                                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                    // Searching again from end + 1, rather than from the end of
                                    // the match, also colors overlapping occurrences: "aa" in
                                    // "aaa" matches at 0 and at 1.
                                    end = stringBuilder.indexOf(it, end + 1, true)
                                }
                            }
                        }
                    }

                }
            }
            //添加是否拆题占位
            flexibleView.text = "${if (it.splitQues == true) "                      " else ""}${contentText}"

        }
    }

    interface OnChildClickCallback {
        fun onClick(position: Int)
    }

    fun setNewData(
            data: List<SearchQues>?,
            showSection: Boolean = false,
            searchType: Int = 0,
            typeTitle: String = "",
            count: Int = 0,
            keywords: List<String> = listOf()
    ) {
        // The fields are assigned before super.setNewData so that the refresh it triggers binds
        // every row with the new section state.
        this.keywords = keywords
        this.showSection = showSection
        this.searchType = searchType
        this.typeTitle = typeTitle
        this.count = count
        super.setNewData(data)
    }
}
