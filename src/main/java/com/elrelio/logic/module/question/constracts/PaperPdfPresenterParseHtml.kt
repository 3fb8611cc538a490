/*
 * Turns "![..](..)" image markup into paragraph-wrapped img tags and newlines into "<br/>". For
 * example, "![a](x.png)" becomes "<p> <img src=x.png /> </p>".
 */
package com.elrelio.logic.module.question.constracts

import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PaperPdfPresenter.parseHtml(content: String): String = withContext(Dispatchers.IO) {
    var content = content

    val pattern = Pattern.compile("!\\[\\S*\\s*\\](\\S*\\s*)")
    val p = "!\\[\\S*\\s*\\][(]".toRegex()

    val m = pattern.matcher(content)

    while (m.find()) {
        var res = m.group()

        res = p.replace(res, "<p> <img src=")
        res = res.replace(")", " /> </p>")

        // Each replacement swaps every copy of the matched text in content.
        content = content.replace(m.group(), res)
    }

    // 处理回车
    val r = Pattern.compile("\n")
    val r_m = r.matcher(content)
    content = r_m.replaceAll("<br/>")

    return@withContext content
}
