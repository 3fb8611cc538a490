package com.elrelio.logic.sys.utils

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The scroll offset that the daily word and daily reading lists read after each scroll step, to
 * show their back-to-top button once they are scrolled past one list height.
 */
@RunWith(RobolectricTestRunner::class)
class OffsetLinearLayoutManagerTest {

    @Test
    fun theOffsetIsTheDistanceScrolledPastTheFirstScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = OffsetLinearLayoutManager(activity)
        // rows of different heights: 100, 120, 140, … px
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 40
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100 + 20 * position)
            }
        }
        val offsets = mutableListOf<Int>()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                offsets += recyclerView.computeVerticalScrollOffset()
            }
        })
        activity.setContentView(list)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(100))

        // a finger scrolls down in small steps; halfway the list lays out again (as when a row's picture comes)
        repeat(40) {
            list.scrollBy(0, 50)
            if (it == 12) list.requestLayout()
            looper.idleFor(Duration.ofMillis(16))
        }
        assertEquals(40 * 50, offsets.last())
    }
}
