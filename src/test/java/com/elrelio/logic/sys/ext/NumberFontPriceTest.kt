package com.elrelio.logic.sys.ext

import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.getCacheTypeface
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A course card on the home page draws its price amount in the app's number font (the asset
 * font D-DIN-PRO-800-ExtraBold.otf), set on the amount by setHomeTypePrice → setCommonCoverPrice.
 */
@RunWith(RobolectricTestRunner::class)
class NumberFontPriceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    @Test
    fun homeCardPriceAmountIsDrawnInTheNumberFont() {
        val d = AppDriver()
        val main = d.startToMain()
        var price: TextView? = null
        // the course cards lie below the home page's top: scroll the list down to them
        assertTrue(d.waitFor {
            price = priceOfCard(main.window.decorView, "逻辑强化班")
            if (price == null) main.findViewById<RecyclerView>(R.id.rv_course_child)?.scrollBy(0, 300)
            price != null
        })

        val text = price!!.text as Spanned
        val amount = text.indexOf("299")
        assertTrue("price text: $text", amount >= 0)
        // the paint the amount is drawn with, as the text layout prepares it
        val paint = TextPaint()
        text.getSpans(amount, amount + 3, MetricAffectingSpan::class.java).forEach { it.updateDrawState(paint) }
        val numberFont = getCacheTypeface(main, "D-DIN-PRO-800-ExtraBold.otf")
        assertNotNull(numberFont)
        assertSame(numberFont, paint.typeface)
    }

    /** The sale price view of the card whose title is [title]. */
    private fun priceOfCard(root: View, title: String): TextView? {
        if (root !is ViewGroup || root.visibility != View.VISIBLE) return null
        val hasTitle = (0 until root.childCount).any { (root.getChildAt(it) as? TextView)?.text?.toString() == title }
        if (hasTitle) {
            root.findViewById<TextView>(R.id.tv_sale_price)?.takeIf { it.isShown }?.let { return it }
            (root.parent as? ViewGroup)?.findViewById<TextView>(R.id.tv_sale_price)?.takeIf { it.isShown }?.let { return it }
        }
        for (i in 0 until root.childCount) priceOfCard(root.getChildAt(i), title)?.let { return it }
        return null
    }
}
