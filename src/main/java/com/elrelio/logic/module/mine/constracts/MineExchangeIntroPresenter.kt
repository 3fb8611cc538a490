/*
 * Fetches the exchange introduction text, renders it as markdown and passes the result to the
 * view. The processor is built from the current activity on first use and reused for later calls.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault

class MineExchangeIntroPresenter(view: MineExchangeIntroView) : BaseRCPresenter<MineExchangeIntroView>(view) {

    private var markdownProcessor : MarkdownProcessor? = null

    fun exchangeIntro() {
        request({ ApiClient.retrofit().exchangeIntro() }, { resp ->
            viewNotify {
                // Without an attached activity the response is dropped, because the processor is
                // built from that activity.
                mvpActivity?.also {
                    // Lazily build the markdown processor once an activity is available
                    if (markdownProcessor == null) {
                        markdownProcessor = MarkdownProcessor(it)
                        markdownProcessor?.factory(TextFactory.create())
                        markdownProcessor?.config(MarkdownConfiguration.Builder(it)
                                .setTheme(ThemeDefault())
                                .showLinkUnderline(true)
                                .build())
                    }
                    // Falls back to the raw response text when parsing yields no result.
                    provideExchangeIntro(markdownProcessor?.parse(resp.data) ?: resp.data)
                }
            }
        })
    }
}
