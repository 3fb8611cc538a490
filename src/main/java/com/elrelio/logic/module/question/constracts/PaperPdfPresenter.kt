/*
 * Loads a paper's print preview from the API, renders it as an HTML page with an answer key at the
 * end, and later turns a WebView showing that page into a PDF to share or print. paperDetail
 * chooses the request by paperType and stores the result in paperPrint. It then builds the HTML
 * off the main thread from the pdf/md_preview.html asset and hands it to the view. shareWebView
 * and printWebView both run generatePdf, which needs paperPrint to be set, and then reWritePdf,
 * which post-processes the file before the view shares or prints it. The output directory and file
 * name are fixed on the first export, and onDestroy deletes that directory.
 */
package com.elrelio.logic.module.question.constracts

import android.os.Build
import android.print.PdfPrint
import android.print.PdfPrintAdapter
import android.print.PdfProcessor
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.FileUtils
import com.elneren.common.util.getExternalAppCachePath
import com.elneren.common.util.getString
import com.elneren.common.util.ResourceUtils
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.question.ui.PaperPrintPreviewActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PaperPrint
import com.elrelio.service_lib.api.bean.PrintTitle
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.client.ApiClient
import com.tom_roush.pdfbox.util.PDFBoxResourceLoader
import com.misalix.router.RouterRegex
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Presenter for a PDF preview screen. Set paperType plus paperId or quesIds before calling
 * paperDetail.
 */
class PaperPdfPresenter constructor(view: PaperPdfView) : BaseRCPresenter<PaperPdfView>(view) {

    /**
     * Selects the data source. 0 loads by paperId; 1 and 2 load by quesIds and differ only in
     * their fallback title. Any other value makes paperDetail do nothing.
     */
    var paperType: Int? = null
    var paperId: String? = null
    var quesIds: Array<String>? = null

    /**
     * Set only after a preview request succeeds. generatePdf does nothing while it is null.
     */
    var paperPrint: PaperPrint? = null

    internal var printManager: PrintManager? = null
    internal var attributes: PrintAttributes? = null
    /**
     * Empty until the first generatePdf call fixes the cache directory. It is also the directory
     * that onDestroy deletes.
     */
    var path: String = ""
    var fileName: String = ""

    companion object {
        /**
         * Four non-breaking spaces placed after each answer group, so groups stay apart in the
         * rendered HTML.
         */
        private const val ANSWER_INTERVAL = "&nbsp;&nbsp;&nbsp;&nbsp;"
        /**
         * Maximum number of answer signs collected into one "start~end:signs" group.
         */
        private const val GROUP_ITEM_MAX_NUMBER = 5
        private const val GROUP_LINE_MAX_NUMBER = 4
    }

    init {
        // PdfBox-Android must be initialised with a context before its classes are used. This step
        // is skipped when there is no activity.
        mvpActivity?.let { PDFBoxResourceLoader.init(it) }
    }

    /**
     * Skips the request when the needed id or id list is null or empty. Failures are ignored
     * because the error callback is empty.
     */
    fun paperDetail() {
        when (paperType) {
            PaperPrintPreviewActivity.PAPER_TYPE_DEF -> {
                val paperId = this.paperId
                if (!paperId.isNullOrEmpty()) {
                    request({
                        ApiClient.retrofit().paperPrintPreview(this.paperId!!)
                    }, {
                        paperPrint = it.data
                        composePaper(it.data)
                    }, { })
                }
            }

            PaperPrintPreviewActivity.PAPER_TYPE_MINE_WRONG -> {
                val quesIds = this.quesIds
                if (!quesIds.isNullOrEmpty()) {
                    request({
                        ApiClient.retrofit().paperPrintPreview(this.quesIds!!)
                    }, {
                        // An unnamed wrong-question or collection preview gets a localized
                        // fallback title, so the page heading and the PDF file name start with a
                        // title.
                        if (it.data.paperName.isEmpty()) {
                            it.data.paperName = getString(R.string.mine_wrong_ques)
                        }
                        paperPrint = it.data
                        composePaper(it.data)
                    }, { })
                }
            }

            PaperPrintPreviewActivity.PAPER_TYPE_MINE_COLLECT -> {
                val quesIds = this.quesIds
                if (!quesIds.isNullOrEmpty()) {
                    request({
                        ApiClient.retrofit().paperPrintPreview(this.quesIds!!)
                    }, {
                        if (it.data.paperName.isEmpty()) {
                            it.data.paperName = getString(R.string.mine_collection)
                        }
                        paperPrint = it.data
                        composePaper(it.data)
                    }, { })
                }
            }

            else -> {

            }
        }
    }

    /**
     * Launched on the main dispatcher so the view update runs there, while createHtml switches to
     * IO to build the markup.
     */
    private fun composePaper(print: PaperPrint, isAnswer: Boolean = false) {
        launch(Dispatchers.Main) {
            val html = createHtml(print, isAnswer)
            viewNotify {
                previewPaper(html)
            }
        }
    }

    /** 【标题】一、单选
     *  【题目】计算，假设2和3均为整型变量，已知fl和f2的值分别为4.6和6.3则以下表达式的值是（）。(int)f1%3+(float)(f2*2)%3
     *  【选项】A3.0 B.4.0 C.5.0 D6.0
     */
    private suspend fun createHtml(print: PaperPrint, isAnswer: Boolean): String =
        withContext(Dispatchers.IO) {
            // Builds the body fragment that later replaces the <!--preview--> marker in the asset
            // template.
            val out = StringBuffer()
            out.append("<h1 class=\"paper-title\">")
                .append(parseHtml(print.paperName))
                .append("</h1>")

            // Section headings are numbered with Chinese numerals starting from 1 via
            // Arab2Chinese. Question numbers restart at 1 in each section.
            print.titleList.forEachIndexed { index, title ->
                val chineseNumber = CommonUtils.Arab2Chinese(index + 1)

                out.append("<div class=\"ques-desc\">")
                    .append("<h2>")
                    .append("$chineseNumber、")
                    .append(parseHtml(title.name))
                    .append("</h2>")
                    .append("</div>")

                // Entries whose ques is null are skipped but still use up a number. For example,
                // if the second entry is null, the third question is still shown as 3.
                title.quesList.forEachIndexed { qIndex, printQues ->
                    val ques = printQues.ques
                    if (ques != null) {
                        val number = qIndex + 1
                        out.append("<div class=\"ques-content\">")
                            .append("$number.")
                            .append(parseHtml(ques.content))
                            .append("</div>")

                        // Each option renders as "sign.&nbsp;content", for example "A.&nbsp;3.0".
                        val optionList = ques.optionList
                        if (!optionList.isNullOrEmpty()) {
                            out.append("<ul class=\"ques-options\">")
                            optionList.forEach {
                                out.append("<li>")
                                    .append("<span>")
                                    .append(parseHtml(it.sign))
                                    .append(".&nbsp;")
                                    .append(parseHtml(it.content))
                                    .append("</span>")
                                    .append("</li>")
                            }
                            out.append("</ul>")
                        }

                        // Sub-questions are wrapped in one more ques-options list and numbered
                        // from 1 within their parent question.
                        val childList = ques.childList
                        if (!childList.isNullOrEmpty()) {
                            out.append("<ul class=\"ques-options\">")
                            childList.forEachIndexed { cIndex, child ->
                                val childNumber = cIndex + 1
                                // A child without its own text is shown as its number followed by
                                // a nested list of "(sign) content" options. A child with text
                                // gets a content block and then a separate option list.
                                if (child.content.isNullOrEmpty()) {
                                    out.append("<ul class=\"ques-options\">")
                                        .append("<li>")
                                        .append("<span class=\"option-idx\">$childNumber.</span>")
                                        .append("<ul class=\"ques-options-item\">")
                                    child.optionList?.forEach {
                                        out.append("<li>")
                                            .append("<span>")
                                            .append("(")
                                            .append(parseHtml(it.sign))
                                            .append(") ")
                                            .append(parseHtml(it.content))
                                            .append("</span>")
                                            .append("</li>")
                                    }
                                    out.append("</ul>")
                                        .append("</li>")
                                        .append("</ul>")
                                } else {
                                    out.append("<div class=\"ques-content\">")
                                        .append("$childNumber.")
                                        .append(parseHtml(child.content ?: ""))
                                        .append("</div>")
                                    val childOptionList = child.optionList
                                    if (!childOptionList.isNullOrEmpty()) {
                                        out.append("<ul class=\"ques-options\">")
                                        childOptionList.forEach {
                                            out.append("<li>")
                                                .append("<span>")
                                                .append("(")
                                                .append(parseHtml(it.sign))
                                                .append(") ")
                                                .append(parseHtml(it.content))
                                                .append("</span>")
                                                .append("</li>")
                                        }
                                        out.append("</ul>")
                                    }
                                }
                            }

                            out.append("</ul>")
                        }
                    }
                }
            }
            // The answer key is appended after all questions, so it appears at the end of the same
            // page.
            out.append(answerHtml(print))
            // If reading the template asset yields null, the whole result is an empty string.
            return@withContext ResourceUtils.readAssets2String("pdf/md_preview.html")
                ?.replace("<!--preview-->", out.toString()) ?: ""
        }

    /**
     * Builds the answer section, grouping the answer signs by question number.
     */
    private suspend fun answerHtml(print: PaperPrint): String = withContext(Dispatchers.IO) {
        val answerBuffer = StringBuilder()
        answerBuffer.append("<div class=\"paper-answer\">")
        print.titleList.forEachIndexed { index, title ->
            answerBuffer.append("<h2>")
                .append(CommonUtils.Arab2Chinese(index + 1) + "、")
                .append(parseHtml(title.name))
                .append("</h2>")
            answerBuffer.append("<div class=\"ques-answer\">")
            // One sign buffer is shared by the section's questions that have no children, so their
            // answers are grouped across the section. Each question with children gets its own
            // buffer below.
            val signBuffer = StringBuilder()
            var lastPlainIndex = -1
            title.quesList.forEachIndexed { qIndex, printQues ->
                val ques = printQues.ques
                if (ques != null) {
                    val childList = ques.childList
                    if (childList.isNullOrEmpty()) {
                        lastPlainIndex = qIndex
                        answerMultipleChoice(qIndex, ques, title, signBuffer, answerBuffer)
                    } else {
                        // Child answers are numbered from 1 within each parent question, because
                        // the child index, not the question index, drives the grouping.
                        val childSignBuffer = StringBuilder()
                        childList.indices.forEach { cIndex ->
                            answerChildMultipleChoice(cIndex, childList, childSignBuffer, answerBuffer)
                        }
                    }
                }
            }
            if (signBuffer.isNotEmpty()) {
                val start = lastPlainIndex + 1 - lastPlainIndex % GROUP_ITEM_MAX_NUMBER
                answerBuffer.append("<span>").append(start)
                if (start < lastPlainIndex + 1) {
                    answerBuffer.append("~").append(lastPlainIndex + 1)
                }
                answerBuffer.append(":")
                if (signBuffer.isBlank()) {
                    signBuffer.replace(0, signBuffer.length - 1, getString(R.string.ques_print_sign_slightly))
                }
                answerBuffer.append(signBuffer).append("</span>").append(ANSWER_INTERVAL)
            }
            answerBuffer.append("</div>")
        }
        return@withContext answerBuffer.append("</div>").toString()
    }

    /**
     * Adds one question's sign to the running group. It flushes the group into answerBuffer as a
     * "<span>start~end:signs</span>" entry when the group reaches five entries or the section's
     * last question is reached.
     */
    internal fun answerMultipleChoice(
        index: Int, quesDetail: QuesDetail, title: PrintTitle,
        signBuffer: StringBuilder, answerBuffer: StringBuilder
    ) {
        signBuffer.append(quesDetail.sign)
        // && binds tighter than ||, so a group closes at every fifth index. It also closes at the
        // section's last index when the buffer is not empty.
        if ((index + 1) % GROUP_ITEM_MAX_NUMBER == 0 || index == title.quesList.size - 1 && signBuffer.isNotEmpty()) {

            answerBuffer.append("<span>")
            // The start number is the first number of the current group of five. With seven
            // single-letter answers A,B,C,D,A,B,C the groups come out as "1~5:ABCDA" and "6~7:BC".
            answerBuffer.append(index + 1 - index % GROUP_ITEM_MAX_NUMBER)
            // A group holding one question prints only its number, for example "6:B".
            if (index % GROUP_ITEM_MAX_NUMBER > 0) {
                answerBuffer.append("~").append(index + 1)
            }
            answerBuffer.append(":")
            // When the collected signs are only whitespace, the characters before the last one are
            // replaced with the ques_print_sign_slightly string.
            if (signBuffer.isBlank()) {
                signBuffer.replace(0, signBuffer.length - 1, getString(R.string.ques_print_sign_slightly))
            }
            answerBuffer.append(signBuffer)
            answerBuffer.append("</span>")
            answerBuffer.append(ANSWER_INTERVAL)

            // Clearing the buffer starts the next group. The same buffer object is reused across
            // calls.
            signBuffer.setLength(0)
        }
    }

    /**
     * Same grouping as answerMultipleChoice, but over a question's child list. It uses each
     * child's sign, and the child count to detect the last entry.
     */
    internal fun answerChildMultipleChoice(
        index: Int, quesChildList: List<QuesChild>,
        signBuffer: StringBuilder, answerBuffer: StringBuilder
    ) {
        signBuffer.append(quesChildList[index].sign)
        if ((index + 1) % GROUP_ITEM_MAX_NUMBER == 0 || index == quesChildList.size - 1 && signBuffer.isNotEmpty()
        ) {
            answerBuffer.append("<span>")
            answerBuffer.append(index + 1 - index % GROUP_ITEM_MAX_NUMBER)
            if (index % GROUP_ITEM_MAX_NUMBER > 0) {
                answerBuffer.append("~").append(index + 1)
            }
            answerBuffer.append(":")
            if (signBuffer.isBlank()) {
                signBuffer.replace(0, signBuffer.length - 1, getString(R.string.ques_print_sign_slightly))
            }
            answerBuffer.append(signBuffer)
            answerBuffer.append("</span>")
            answerBuffer.append(ANSWER_INTERVAL)

            signBuffer.setLength(0)
        }
    }

    /**
     * Only turns newlines into <br/>, because raw line breaks would collapse into spaces in HTML.
     */
    private suspend fun parseHtml(content: String): String = withContext(Dispatchers.IO) {
        return@withContext content.replace("\n", "<br/>")
    }

    /**
     * True on Android 9 (API 28) and below.
     */
    fun supportCreatePdfFile() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P

    fun shareWebView(webView: WebView) {
        // 分享
        viewNotify { showLoadingDialog() }
        // On error, the loading dialog is swapped for an error dialog. A null path from the
        // success callback leads to no further step.
        generatePdf(webView, {
            viewNotify { errorDismissDialog() }
        }, { path ->
            path?.let {
                reWritePdf(it) { filePath ->
                    viewNotify {
                        sharePdf(filePath)
                    }
                }
            }
        })
    }

    /**
     * Same pipeline as shareWebView, ending in printPdf instead of sharePdf.
     */
    fun printWebView(webView: WebView) {
        // 打印
        viewNotify { showLoadingDialog() }
        generatePdf(webView, {
            viewNotify { errorDismissDialog() }
        }, { path ->
            path?.let {
                reWritePdf(it) { filePath ->
                    viewNotify {
                        printPdf(filePath)
                    }
                }
            }
        })
    }

    private fun reWritePdf(filePath: String, successCallback: (String) -> Unit) {
        // A4 at 600 dpi with no margins, matching the settings generatePdf used to render the
        // file. The attributes field keeps it until onDestroy clears it.
        this.attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        val pdfProcessor = PdfProcessor(attributes!!)
        launch(Dispatchers.IO) {
            try {
                var shareUrl: String? = null
                var examUrl: String? = null


                // Only a paper loaded by paperId (type 0) gets the share and exam links. For other
                // types both stay null when passed to processPdf.
                when (paperType) {

                    PaperPrintPreviewActivity.PAPER_TYPE_DEF -> {
                        val paperId = this@PaperPdfPresenter.paperId
                        if (!paperId.isNullOrEmpty()) {
                            // Both links are built from the host returned by
                            // MbaBuildConfig.baseWebUrl() plus a router path, with the paperId in
                            // the query string.
                            shareUrl =
                                "https://www.${MbaBuildConfig.baseWebUrl()}.com" + RouterRegex.SCAN_ANSWER_SHEET.getRealPath() +
                                        "?paperId=" + paperId
                            examUrl =
                                "https://www.${MbaBuildConfig.baseWebUrl()}.com" + RouterRegex.EXAM.getRealPath() +
                                        "?type=100&paperId=$paperId&analyse=true"
                        }
                    }

                }

                // Processes the file in place, because the adapter and the output File both point
                // at filePath.
                pdfProcessor.processPdf(
                    PdfPrintAdapter(filePath),
                    File(filePath),
                    shareUrl,
                    examUrl,
                    object : PdfProcessor.WriteCallback {
                        override fun onWriteFailed() = onProcessed(false, null)
                        override fun onWriteFinished(outputPath: String) = onProcessed(true, outputPath)

                        private fun onProcessed(success: Boolean, path: String?) {
                            viewNotify {
                                // The loading dialog is dismissed on both outcomes, before success or
                                // failure is handled.
                                successDismissDialog()
                            }
                            if (success) {
                                // The success callback goes through the main dispatcher because it
                                // triggers view work.
                                launch(Dispatchers.Main) {
                                    successCallback.invoke(path ?: filePath)
                                }
                            } else {
                                viewNotify { showPdfCreateFailDialog() }
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception thrown while processing is logged and reported as a PDF creation
                // failure on the main thread.
                launch(Dispatchers.Main) {
                    viewNotify { showPdfCreateFailDialog() }
                }
            }
        }
    }

    /**
     * Renders the WebView's content into a PDF through the platform print adapter. Does nothing
     * unless paperPrint and mvpActivity are both present.
     */
    private fun generatePdf(
        webView: WebView,
        error: () -> Unit = {},
        success: (String?) -> Unit = {}
    ) {
        paperPrint?.let { paper ->
            if (path.isEmpty()) {
                // Directory and name are decided once per presenter, so later share or print calls
                // write to the same place.
                path = getExternalAppCachePath() + File.separator + "pdf"
                // Wrong-question and collection exports append the current time in milliseconds to
                // the paper name. A paper loaded by id uses its name alone.
                fileName = if (paperType == PaperPrintPreviewActivity.PAPER_TYPE_MINE_WRONG || paperType == PaperPrintPreviewActivity.PAPER_TYPE_MINE_COLLECT) {
                    paper.paperName + System.currentTimeMillis() + ".pdf"
                } else {
                    paper.paperName + ".pdf"
                }
                // Clears earlier exports from the cache directory before this presenter's first
                // write.
                FileUtils.deleteAllInDir(path)
            }

            mvpActivity?.let { mActivity ->
                val file = File(path)
                val fileName = fileName
                // The print job is named after the app name followed by " Document".
                val jobName = "${mActivity.getString(R.string.app_name)} Document"
                val attributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()

                val print = PdfPrint(attributes)
                // The adapter comes from the WebView, so the PDF shows whatever page it has
                // loaded, normally the HTML passed to the view by composePaper.
                val adapter = webView.createPrintDocumentAdapter(jobName)
                print.print(
                    adapter, file, fileName,
                    { error() },
                    { success(it) }
                )
            }
        }
    }

    /**
     * Drops the print references, then deletes the export directory so generated PDFs do not
     * outlive the screen.
     */
    override fun onDestroy() {
        attributes = null
        printManager = null
        super.onDestroy()
        FileUtils.delete(path)
    }
}
