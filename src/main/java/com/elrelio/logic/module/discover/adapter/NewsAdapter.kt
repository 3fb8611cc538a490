/*
 * Binds News rows: a year label whose visibility depends on whether the row is the first bound
 * one, an optional tag, the title and the creation time.
 */
package com.elrelio.logic.module.discover.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.News

class NewsAdapter(list: List<News>?): BaseQuickAdapter<News, BaseViewHolder>(R.layout.item_news, list) {
    override fun convert(helper: BaseViewHolder, item: News?) {
        // A null item leaves the recycled row unchanged.
        if(item == null) return
        // The tag is shown only for a non-blank label. In that case the title gets leading spaces
        // so that its text starts after the tag.
        helper.setGone(R.id.tv_news_year, (helper.bindingAdapterPosition == 0)).setGone(R.id.tv_news_tag, item.label.isNotBlank())
            .setText(R.id.tv_news_tag, item.label)
            .setText(R.id.tv_news_title, if(item.label.isNotBlank()) "         ${item.title}" else item.title).setText(R.id.tv_news_time, item.createTimeName)
    }
}
