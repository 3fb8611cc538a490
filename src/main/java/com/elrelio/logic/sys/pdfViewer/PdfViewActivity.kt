/*
 * Shows a PDF with print and share actions. initView reads the URL and title from a router URI's
 * query parameters, or from the intent extras set by start when there is no URI. loadData asks the
 * presenter to load the PDF, and providePdfFile receives the file and shows it in pdfView. The
 * print button is enabled only after a load succeeds, and share uses the presenter's pdfFile.
 */
package com.elrelio.logic.sys.pdfViewer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.github.barteksc.pdfviewer.util.Constants
import com.elneren.common.ext.onPreDraw
import com.elneren.common.util.SystemShareHelper
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import kotlinx.android.synthetic.main.activity_pdf_view.*
import java.io.File

/**
 * Pdf display page.
 */
class PdfViewActivity : BaseMvpActivity<PdfViewPresenter>(), PdfViewView {

    /**
     * Shown in the title bar, and passed on to sharing and to the error log.
     */
    private var title = ""

    override fun providePresenter(): PdfViewPresenter {
        return PdfViewPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_pdf_view
    }

    override fun initView() {
        val uri = MbaRouter.getUri(intent)
        uri?.let {
            title = uri.getQueryParameterString(PARAM_TITLE)
            val pdfUrl = uri.getQueryParameterString(PARAM_PDF_URL)
            // The query value is URL-decoded, so "a%2Fb.pdf" becomes "a/b.pdf"; the intent-extra
            // path below uses values as given, with an empty string if absent.
            val decodePdf = Uri.decode(pdfUrl)
            printInfoLog(decodePdf)
            presenter?.pdfUrl = Uri.decode(pdfUrl)
        } ?: kotlin.run {
            title = intent.getStringExtra(PARAM_TITLE) ?: ""
            presenter?.pdfUrl = intent.getStringExtra(PARAM_PDF_URL) ?: ""
        }

        title_bar.titleTextView.text = title
        title_bar.rightIconView.click {
            setUpShareSheet()
        }

        btn_print.click {
            presenter?.printPdf()
        }

        pdfView.useBestQuality(false)

        // These are static library settings, so they apply to every PDFView in the process, not
        // just this one.
        Constants.Cache.CACHE_SIZE = 40
        Constants.THUMBNAIL_RATIO = 1f

        val rootView = findViewById<ViewGroup>(android.R.id.content)
        // The guide dialog is set up in a pre-draw callback, after the share icon has been laid
        // out.
        rootView?.getChildAt(0)?.onPreDraw {
            title_bar.rightIconView?.let {
                presenter?.setGuideDialog(it)
            }
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun loadData() {
        presenter?.loadPdf()
    }

    override fun providePdfFile(pdfFile: File?) {
        pdfFile?.let {
            // Any path without ".pdf" in it is ignored and the print button stays as it was; the
            // substring test also accepts names like "x.pdf.tmp".
            if (!pdfFile.absolutePath.contains(".pdf")) {
                return
            }
            try {
                pdfView.fromFile(pdfFile)
                    .onLoad {
                        btn_print.isEnabled = true
                        btn_print.setBackgroundResource(R.drawable.shape_circle_blue)
                    }
                    .onError {
                        btn_print.isEnabled = false
                        btn_print.setBackgroundResource(R.drawable.shape_circle_gray)
                    }
                    .load()
            } catch (e: Exception) {
                // Only exceptions thrown while the load is being set up end here; failures the
                // viewer reports go to onError.
                btn_print.isEnabled = false
                btn_print.setBackgroundResource(R.drawable.shape_circle_gray)
                val error = "pdf error: ${e.message} == $title ${presenter?.pdfUrl}"
                printErrorLog(error)
            }
        }
    }

    override fun onDestroy() {
        // Releases the viewer's resources before the base class tears down.
        pdfView?.recycle()
        super.onDestroy()
    }

    private fun setUpShareSheet() {
        // Nothing is shared until the presenter holds a pdfFile.
        presenter?.pdfFile?.let {
            SystemShareHelper.shareFile(this, it, title = title)
        }
    }

    companion object {
        const val PARAM_PDF_URL = "pdf_url"
        const val PARAM_TITLE = "pdf_title"

        /**
         * Passes URL and title as extras, which initView reads when MbaRouter.getUri gives no URI.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, PdfViewActivity::class.java)
            intent.putExtra(PARAM_PDF_URL, url)
            intent.putExtra(PARAM_TITLE, title)
            context.startActivity(intent)
        }
    }
}
