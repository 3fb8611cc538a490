/*
 * Checks that RatioCardView, measured with an AT_MOST width and an UNSPECIFIED height, takes the
 * whole offered width and derives its height from a 16:9 ratio.
 */
package com.elrelio.logic.sys.widget

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RatioCardViewTest {

    @Test
    fun theCardTakesTheOfferedWidthAndA16To9Height() {
        val card = RatioCardView(RuntimeEnvironment.getApplication())

        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        assertEquals(1080, card.measuredWidth)
        // 1080 × 9 / 16 is 607.5, and the expected 607 shows the fraction is dropped, not rounded
        // up.
        assertEquals(607, card.measuredHeight)
    }
}
