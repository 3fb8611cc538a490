/*
 * Runs FlexibleRichTextView under Robolectric and checks how setText splits marked-up text into
 * child views: inline and display formulas become image spans, quotes become nested views,
 * markdown images are loaded from a local stub server, and table cells keep their columns. The
 * stub server is started once for the whole class. Before each test, the work already queued on
 * AsyncTask's serial executor has to finish, so every test starts with that set-up done.
 */
package com.bridato.flexiblerichtextview

import android.os.AsyncTask
import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.elrelio.apistub.ApiStub
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlexibleRichTextViewTest {

    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light
    )

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            ApiStub.start()
        }
    }

    @Before
    fun waitForTheAppsInit() {
        // MbaApp's background start-up (FlexRichTextViewInitTask: LaTeX, image loader) runs on AsyncTask's serial executor
        val done = CountDownLatch(1)
        // The serial executor runs tasks one at a time in the order they were queued, so this
        // countDown runs only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        // If the queue has not drained within 20 seconds, the test fails instead of hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS))
    }

    @Test
    fun questionWithFormulasQuoteAndImageRenders() {
        val view = FlexibleRichTextView(context)
        // The input holds one inline formula, one display formula, a quote that contains a
        // formula, an image URL on the stub server and some trailing text. It is expected to
        // become four children: text, quote, image and text.
        view.setText("已知 \$x^2+1=5\$，求 x：\$\$\\frac{a}{b}\$\$[quote]引用：\$y\$[/quote]![图](${ApiStub.baseUrl()}static/ad.png)答案")

        val first = view.getChildAt(0) as TextView
        val text = first.text as android.text.Spanned
        assertTrue(text.toString().startsWith("已知 \$x^2+1=5\$，求 x："))
        // Both formulas stay in the text as their LaTeX source, each covered by a
        // CenteredImageSpan. The quote's formula sits in a nested view, so the count here is 2 and
        // not 3.
        val spans = text.getSpans(0, text.length, CenteredImageSpan::class.java)
        assertEquals(2, spans.size)
        assertEquals("\$x^2+1=5\$", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString())
        assertEquals("\$\$\\frac{a}{b}\$\$", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString())
        // Zero-sized bounds would mean the formula drawable was never laid out.
        spans.forEach { assertTrue(it.drawable.bounds.width() > 0 && it.drawable.bounds.height() > 0) }

        val quote = view.getChildAt(1) as QuoteView
        // The QuoteView wraps a nested FlexibleRichTextView, and the quoted text with its own
        // formula span is that view's first child.
        val quoted = ((quote.getChildAt(0) as FlexibleRichTextView).getChildAt(0) as TextView).text as android.text.Spanned
        assertEquals("引用：\$y\$", quoted.toString())
        assertEquals(1, quoted.getSpans(0, quoted.length, CenteredImageSpan::class.java).size)

        // the image is loaded through the app's loader (Glide) from the server
        val image = view.getChildAt(2) as ImageView
        // This polls for up to 15 seconds. Each pass idles the main looper so that the loader's
        // posted callbacks can set the drawable, and the short sleep gives the network fetch time
        // to finish.
        val deadline = System.currentTimeMillis() + 15_000
        while (image.drawable == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(image.drawable)
        assertEquals("答案", (view.getChildAt(3) as TextView).text.toString())
        assertEquals(4, view.childCount)
    }

    @Test
    fun emptyTextRendersNothingAndUnclosedTagsStayText() {
        val view = FlexibleRichTextView(context)
        view.setText("")
        assertEquals(0, view.childCount)
        // Null is handled the same way as the empty string: no children.
        view.setText(null as String?)
        assertEquals(0, view.childCount)

        view.setText("[b]粗体[/b] 与 [quote]未闭合")
        assertEquals(1, view.childCount)
        // The closed [b] pair is dropped and leaves only its text. The unclosed [quote] stays as
        // literal text in the same single child.
        assertEquals("粗体 与 [quote]未闭合", view.getText())
    }

    @Test
    fun tableRowWithAnEmptyCellKeepsItsColumns() {
        val view = FlexibleRichTextView(context)
        // The data row "|1||3|" has an empty middle cell.
        view.setText("|a|b|c|\n|---|---|---|\n|1||3|")

        // The table is wrapped in a HorizontalScrollView. Child 1 is the data row, so the
        // separator line produces no row.
        val table = (view.getChildAt(0) as HorizontalScrollView).getChildAt(0) as TableLayout
        val row = table.getChildAt(1) as TableRow
        assertEquals(3, row.childCount)
        // The empty cell still takes a position, so "3" lands in the third column and not the
        // second.
        assertEquals("3", (row.getChildAt(2) as FlexibleRichTextView).getText())
    }
}
