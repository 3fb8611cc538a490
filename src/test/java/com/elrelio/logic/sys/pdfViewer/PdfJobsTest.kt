/*
 * PDF jobs: the preview route downloads the handout, shows it and enables printing, and share
 * hands the file to the system chooser; an exported exam paper gets its 60-point header band with
 * the answer-card and analysis QR codes, the slogan and page numbers stamped on every page.
 */
package com.elrelio.logic.sys.pdfViewer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.print.PdfPrintAdapter
import android.print.PdfProcessor
import android.print.PrintAttributes
import android.view.View
import android.webkit.MimeTypeMap
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.barcode.decoder.BarcodeDecoder
import com.elrelio.logic.barcode.processor.zxing.ZXingDecodeProcessor
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.misalix.router.RouterRegex
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.util.PDFBoxResourceLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Two tests with separate paths: the first drives the preview screen through the router and the
 * share button, and the second calls PdfProcessor directly on a generated PDF and reads the
 * stamped result back with PdfBox.
 */
@RunWith(RobolectricTestRunner::class)
class PdfJobsTest {

    @Test
    fun previewDownloadsTheHandoutEnablesPrintAndSharesTheFile() {
        // Registers the pdf extension with Robolectric's MimeTypeMap so a type lookup by file
        // extension can resolve. The share assertion below expects application/pdf as the intent
        // type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        val (driver, _) = CourseTestKit.start()
        // The handout address is itself a URL carried as a query value, so it is encoded.
        // Otherwise its own slashes, colon, ? or & would be read as part of the route's query.
        val pdfUrl = Uri.encode("${ApiStub.baseUrl()}static/handout.pdf")
        CourseTestKit.route(driver, "${RouterRegex.PDF_PREVIEW.url()}?pdf_url=$pdfUrl&pdf_title=讲义")
        val preview = await<PdfViewActivity>(driver)
        assertTrue(CourseTestKit.awaitText(driver, "讲义"))
        // The print button is only expected to be enabled once the download has finished, so the
        // test waits on it instead of checking once.
        assertTrue(driver.waitFor { preview.findViewById<View>(R.id.btn_print).isEnabled })
        // The first five bytes of any PDF file are the header "%PDF-". This proves the presenter
        // holds the downloaded document and not an error page.
        assertTrue(preview.presenter!!.pdfFile!!.readBytes().decodeToString(0, 5) == "%PDF-")

        // the first preview shows where printing and sharing are: the user closes the guide first
        fun gotIt(): View? = driver.shownViews().lastOrNull { it.id == R.id.dialog_print_guide_tv_got_it }
        assertTrue(driver.waitFor { gotIt() != null })
        CourseTestKit.tap(driver, gotIt()!!)
        // The right icon of the title bar is the share action.
        CourseTestKit.tap(driver, preview.findViewById<com.elrelio.common.ui.titlebar.SimpleTitleBar>(R.id.title_bar).rightIconView)
        // The last intent recorded in driver.outside is expected to be the share chooser.
        val chooser = driver.outside.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // A chooser wraps the real send intent in EXTRA_INTENT, so the type and stream are checked
        // on that inner intent.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("handout.pdf"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the bitmaps keep their alpha as on a device
    fun exportedPaperIsStampedWithBothQrCodesTheSloganAndPageNumbers() {
        val app = AppDriver.app
        // PdfBox-Android must be initialised with a context before it loads or writes documents.
        PDFBoxResourceLoader.init(app)
        val paper = File(app.cacheDir, "paper.pdf")
        // Two blank A4 pages, so the page-number text can be checked on the last page as 2 of 2.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage(PDRectangle.A4)) }; doc.save(paper) }
        val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        var out: String? = null
        // The output goes back into the input file, and the callback reports that path.
        PdfProcessor(attributes).processPdf(PdfPrintAdapter(paper.absolutePath), paper,
            "https://www.example.com/mba/scan_answer_sheet?paperId=9", "https://www.example.com/mba/exam?paperId=9",
            object : PdfProcessor.WriteCallback {
                // A failure leaves out as null, which the next assertion rejects.
                override fun onWriteFailed() {}
                override fun onWriteFinished(outputPath: String) { out = outputPath }
            })
        assertEquals(paper.absolutePath, out)

        PDDocument.load(paper).use { doc ->
            assertEquals(2, doc.numberOfPages)
            // A4 is about 841.89 points high, so a page with the 60-point band is about 901.89.
            // The tolerance is 0.01.
            assertEquals(PDRectangle.A4.height + 60, doc.getPage(0).mediaBox.height, 0.01f)
            val text = PDFTextStripper().getText(doc)
            assertTrue(text.contains(app.getString(R.string.ques_paper_print_slogan)))
            assertTrue(text.contains(app.getString(R.string.ques_paper_print_pager).format(2, 2)))
            // Every image XObject on the first page is decoded as a QR code. Comparing as a set
            // means any extra image, or one that fails to decode (null), breaks the equality.
            val qrTexts = doc.getPage(0).resources.xObjectNames.map { doc.getPage(0).resources.getXObject(it) }
                .filterIsInstance<PDImageXObject>().map { image -> decode(image.image) }.toSet()
            assertEquals(setOf("https://www.example.com/mba/scan_answer_sheet?paperId=9", "https://www.example.com/mba/exam?paperId=9"), qrTexts)
        }
    }

    private fun decode(image: Bitmap): String? {
        var text: String? = null
        // the stamped codes are 1 px per module on a white page: drawn 8x with a white margin for the reader
        val scale = 8; val margin = 4 * scale
        // Example: a 25 × 25 px code becomes 25 × 8 + 2 × 32 = 264 px square.
        val w = image.width * scale + 2 * margin; val h = image.height * scale + 2 * margin
        val pixels = IntArray(w * h) { i ->
            val x = i % w - margin; val y = i / w - margin
            // Integer division maps each 8 × 8 block back to one source pixel. A pixel counts as
            // dark only if it is mostly opaque and has little red, so transparent areas turn
            // white.
            val dark = x in 0 until image.width * scale && y in 0 until image.height * scale &&
                Color.alpha(image.getPixel(x / scale, y / scale)) > 127 && Color.red(image.getPixel(x / scale, y / scale)) < 128
            if (dark) Color.BLACK else Color.WHITE
        }
        // On success the first result's text is kept, and the failure callback does nothing. text
        // is read as soon as decode returns, so only a result delivered within the call is
        // returned.
        BarcodeDecoder(ZXingDecodeProcessor()).decode(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), { text = it.firstOrNull()?.text }, {})
        return text
    }
}
