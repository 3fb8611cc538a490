/*
 * Shows a paper as HTML in a WebView so it can be printed or shared, driven by PaperPdfPresenter.
 * initView hands the intent's paper type, id and question ids to the presenter and sets up the
 * WebView, then loadData asks the presenter for the paper, which comes back as HTML through
 * previewPaper. The print button first makes the page show or hide answers to match the checkbox
 * and prints only after that script has returned. The page script calls back into the activity
 * through the "latex" JavaScript interface.
 */
package com.elrelio.logic.module.question.ui

import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elneren.common.util.click
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightImgClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.PaperPdfPresenter
import com.elrelio.logic.module.question.constracts.PaperPdfView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.misalix.router.toMbaUri
import kotlinx.android.synthetic.main.activity_paper_print_preview.*

class PaperPrintPreviewActivity : BaseMvpActivity<PaperPdfPresenter>(), PaperPdfView {
    companion object {

        const val PARAM_PAPER_ID = "paper_id"
        const val PARAM_PAPER_TYPE = "paper_type"
        const val PARAM_QUES_IDS = "ques_ids"
        /**
         * PAPER_TYPE_DEF is also the value used when the intent has no PARAM_PAPER_TYPE;
         * PARAM_QUES_IDS carries a string array.
         */
        const val PAPER_TYPE_DEF = 0
        const val PAPER_TYPE_MINE_WRONG = 1
        const val PAPER_TYPE_MINE_COLLECT = 2
    }

    override fun providePresenter(): PaperPdfPresenter {
        return PaperPdfPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_paper_print_preview
    }

    override fun initView() {
        // Safe calls mean the parameters are simply dropped if no presenter exists yet.
        presenter?.paperType = intent.getIntExtra(PARAM_PAPER_TYPE, PAPER_TYPE_DEF)
        // a print link (ques_print?paper_id=…) carries the paper in its query
        presenter?.paperId = intent.getStringExtra(PARAM_PAPER_ID) ?: intent.toMbaUri?.getQueryParameter(PARAM_PAPER_ID)
        presenter?.quesIds = intent.getStringArrayExtra(PARAM_QUES_IDS)
        initWebView()
        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        btn_print.click {
            // Printing waits in the callback, so the page has already applied the answer setting
            // when the presenter prints wb_viewer.
            val showAnswer = cb_contains_answer.isChecked
            showOrNoneAnswer(showAnswer) {
                presenter?.printWebView(wb_viewer)
            }
        }
        title_bar.setTitleRightImgClickListener(object : TitleRightImgClickListener {
            override fun onRightImgClick() {
                presenter?.shareWebView(wb_viewer)
            }

        })
    }

    override fun loadData() {
        presenter?.paperDetail()
    }


    override fun useEventBus(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // The print click hides answers whenever the box is unchecked; on returning to the screen
        // they are shown again in the preview, with nothing to run afterwards.
        if (!cb_contains_answer.isChecked) {
            showOrNoneAnswer(true) {
            }
        }

    }

    override fun previewPaper(pdfContent: String) {
        // Relative resources in the HTML resolve against the bundled asset page md_preview.html.
        wb_viewer.loadDataWithBaseURL("file:///android_asset/pdf/md_preview.html", pdfContent, "text/html", "utf-8", "")
    }

    override fun errorDismissDialog() {
        hideLoadingDialog()
        showPdfCreateFailDialog()
    }

    override fun successDismissDialog() {
        hideLoadingDialog()
    }

    override fun showPdfCreateFailDialog() {
        android.widget.Toast.makeText(this, R.string.ques_pdf_create_fail, android.widget.Toast.LENGTH_SHORT).show()
    }

    override fun sharePdf(filePath: String) {
        // The PDF sits in the app's external cache, which the FileProvider exposes.
        val file = java.io.File(filePath)
        val uri = androidx.core.content.FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val send = android.content.Intent(android.content.Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(android.content.Intent.EXTRA_STREAM, uri)
            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(android.content.Intent.createChooser(send, file.name))
    }

    override fun printPdf(filePath: String) {
        presenter?.let { com.elrelio.logic.module.question.constracts.PrintPdfAction(it).invoke(filePath) }
    }

    private fun initWebView() {
        // Clearing the window's hardware acceleration flag together with a software layer makes
        // the WebView render in software.
        window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        wb_viewer.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val webSettings = wb_viewer.settings
        webSettings.apply {
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            defaultTextEncodingName = "utf-8"
            useWideViewPort = false
            loadWithOverviewMode = false
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }
        wb_viewer.webChromeClient = object : WebChromeClient() {

        }
        wb_viewer.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // btn_print is checked once the page finishes loading; latexReady does the same
                // when the page script calls it.
                btn_print.isChecked = true
            }

        }
        // Only methods marked with JavascriptInterface, here latexReady, are callable from the
        // page as latex.
        wb_viewer.addJavascriptInterface(this, "latex")
    }

    private inline fun showOrNoneAnswer(isShow: Boolean, crossinline resultCallback: () -> Unit) {

        // isShow maps to the script argument, so true sends showOrNoneAnswer('1') and false sends
        // showOrNoneAnswer('2').
        wb_viewer.evaluateJavascript("""javascript:showOrNoneAnswer('${if (isShow) {
            1
        } else {
            2
        }}')""") {
            // The script's result value is ignored; the callback only signals that evaluation
            // finished.
            resultCallback.invoke()
        }

    }

    @JavascriptInterface
    fun latexReady() {
        // Bridge calls arrive off the UI thread, so the button change is posted to it.
        runOnUiThread {
            btn_print.isChecked = true
        }
    }
}
