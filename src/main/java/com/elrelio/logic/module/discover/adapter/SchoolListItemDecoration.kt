/*
 * Draws region headings into a school list. getItemOffsets leaves a tall gap above the first
 * school and above each school whose regionName differs from the one before it, and a small gap
 * elsewhere. onDraw then paints an icon and the region name into those tall gaps. Both methods
 * subtract the adapter's header count from layout positions to index data, so this list must
 * follow the adapter's order.
 */
package com.elrelio.logic.module.discover.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View

import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.elneren.common.ext.dp
import com.elneren.common.ext.dp2px
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.drawable
import com.elneren.common.ext.sp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SchoolInfoBean

import kotlin.LazyThreadSafetyMode

class SchoolListItemDecoration(
    val context: Context,
    private var data: List<SchoolInfoBean> = listOf()
) : RecyclerView.ItemDecoration() {

    /**
     * Created on first use without synchronization, and shared by the icon and text draws.
     */
    private val textPaint by lazy(mode = LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 16.sp.toFloat()
            color = Color.BLACK
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * Null when the drawable cannot be loaded; in that case drawSection draws neither the icon nor
     * the text.
     */
    private val bitmap by lazy(mode = LazyThreadSafetyMode.NONE) {
        context.drawable(R.drawable.ic_school_list_position)
            ?.toBitmap(dp2px(dp = 16).toInt(), dp2px(dp = 16).toInt())
    }

    private val bounds: Rect = Rect()

    /**
     * Read from a BaseQuickAdapter in getItemOffsets. While it stays 0 it is queried again on
     * every call, and once it is non-zero it is never refreshed.
     */
    private var headerCount = 0

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Layout position minus headers gives the data index. With one header, the header row
            // gives -1 and the check below skips it, while the first school gives 0.
            val position = params.viewLayoutPosition - headerCount
            if (data.isNotEmpty() && position < data.size && position >= 0) {
                if (position == 0) {
                    drawSection(c, left, right, child, params, position)
                } else {
                    // Uses the same rule as getItemOffsets, so a heading is drawn exactly where a
                    // SECTION_HEIGHT gap was reserved.
                    if (data[position].regionName != null && data[position].regionName != data[position - 1].regionName) {
                        drawSection(c, left, right, child, params, position)
                    }
                }
            }
        }
    }

    /**
     * Draws the region title with its location icon in the space above the first item of a region.
     */
    private fun drawSection(
        c: Canvas,
        left: Int,
        right: Int,
        child: View,
        params: RecyclerView.LayoutParams,
        position: Int
    ) {
        val text = data[position].regionName ?: ""
        textPaint.getTextBounds(text, 0, text.length, bounds)
        // The icon and the text are each centred vertically in the gap above the child and then
        // moved down a few dp; the text starts 4dp to the right of the icon.
        bitmap?.let { bitmap ->
            c.drawBitmap(
                bitmap,
                child.paddingLeft + 16.dpFloat,
                child.top - params.topMargin - SECTION_HEIGHT / 2 - bitmap.height / 2f + 6.dp,
                textPaint
            )
            c.drawText(
                text,
                child.paddingLeft + 16.dpFloat + bitmap.width + 4.dp,
                child.top - params.topMargin - (SECTION_HEIGHT / 2f - bounds.height() / 2f) + 4.dp,
                textPaint
            )
        }


    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // RecyclerView asks for offsets during layout, before drawing, so headerCount is filled in
        // here for onDraw as well.
        if (headerCount == 0) {
            parent.adapter?.let {
                headerCount = (it as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0
            }
        }
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition - headerCount
        if (data.isNotEmpty() && position < data.size && position >= 0) {
            if (position == 0) {
                outRect.set(0, SECTION_HEIGHT, 0, 0)
            } else {
                if (data[position].regionName != null && data[position].regionName != data[position - 1].regionName) {
                    outRect.set(0, SECTION_HEIGHT, 0, 0)
                    return
                }
                // Schools in the same region, or with a null regionName, get only the smaller
                // spacing.
                outRect.set(0, ITEM_SPACE_HEIGHT, 0, 0)
            }
        }
    }

    companion object {
        private val SECTION_HEIGHT = 56.dp
        private val ITEM_SPACE_HEIGHT = 10.dp
    }

}
