/*
 * Draws a sticky header over a RecyclerView that shows the name of the school section currently at
 * the top. The next school row pushes it upward as it scrolls in. Each frame, onDrawOver picks the
 * section index and whether to shift the canvas, then setHeaderView inflates the header once,
 * measures and lays it out by hand, and draws it. State carried between frames is the section
 * index, the last shift flag and the cached header view. Rows with itemType 0 are school rows,
 * cast to SchoolInfoBean.
 */
package com.elrelio.logic.module.discover.adapter

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AcademyInfoBean
import com.elrelio.service_lib.api.bean.SchoolInfoBean

class HeaderItemDecoration(val content: Context, val adapter: SchoolAcademyAdapter) :
    RecyclerView.ItemDecoration() {


    /**
     * Index in adapter.data of the school row whose name the header shows. It starts at row 0.
     */
    private var lastSchoolIndex: Int = 0
    /**
     * Records whether the previous frame shifted the header. findSchoolIndexByPos recomputes the
     * index only when this flag changes, so between transitions the cached index is reused.
     */
    private var isTranslate = false
    /**
     * The header is never attached to a parent. It is built once, then reused and redrawn each
     * frame.
     */
    private var headerView: View? = null

    private fun itemCount(): Int = adapter.data.size

    /**
     * Yields null when the index is out of range or does not point at a school row; the header
     * then shows empty text.
     */
    private fun curSchoolItem(): SchoolInfoBean? =
        if (lastSchoolIndex >= 0 && lastSchoolIndex < adapter.data.size && adapter.data[lastSchoolIndex].itemType == 0) adapter.data[lastSchoolIndex] as SchoolInfoBean else null

    private fun isSchoolType(position: Int): Boolean =
        position >= 0 && position < itemCount() && (adapter.data[position].itemType) == 0

    /**
     * Returns null for non-school rows and also when that position has no laid-out holder.
     */
    private fun fetchSchoolView(recycler: RecyclerView, position: Int): View? {
        return if (isSchoolType(position)) recycler.findViewHolderForLayoutPosition(position)?.itemView else null
    }


    /**
     * Out-of-range positions, or an unchanged shift state, return the cached index. Otherwise it
     * finds the last school row strictly before pos, since subList excludes pos. With types
     * [0,1,1,0,1], pos 4 gives 3 and pos 3 gives 0.
     */
    private fun findSchoolIndexByPos(pos: Int, isTrans: Boolean): Int {
        if (pos >= itemCount() || pos < 0 || isTrans == isTranslate)
            return lastSchoolIndex

        // Throws when the list holds no school item at all
        adapter.data.last { it.itemType == 0 }
        return adapter.data.subList(0, pos).indexOfLast { it.itemType == 0 }
    }


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Requires a LinearLayoutManager: the !! and the cast both throw for anything else.
        val manager = parent.layoutManager!!
        val firstPosition = (manager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (firstPosition == 0 && isSchoolType(0)) {
            lastSchoolIndex = 0
            setHeaderView(c, parent, false)
            return
        }
        // Clamped to the last index so that the look-ahead row never passes the end of the list.
        val nextPosition = kotlin.math.min(firstPosition + 1, itemCount() - 1)
        val view = fetchSchoolView(parent, nextPosition)
        if (view != null) {
            // The incoming school row is within one row height of the top. The header is shifted
            // up by top - height so that its bottom meets that row. With height 40 and top 25, it
            // is drawn from -15 to 25.
            if (view.top - view.height <= 0) {
                // The canvas state is saved here and restored inside setHeaderView when
                // isTranslate is true, so later drawing is not shifted.
                c.save()
                c.translate(0f, (view.top - view.height).toFloat())
                lastSchoolIndex = findSchoolIndexByPos(nextPosition, true)
                isTranslate = true
                setHeaderView(c, parent, true)
                return
            }
        } else {
            // The row after the first visible one is not a visible school row. The header switches
            // to the nearest school row before it; for first 3 and next 4 in [0,1,1,0,1], that is
            // row 3.
            lastSchoolIndex = findSchoolIndexByPos(nextPosition, false)
            isTranslate = false
        }
        // Also reached when the next school row is still lower than one row height: the header is
        // drawn unshifted, with the index and flag left as they were.
        setHeaderView(c, parent, false)

    }


    private fun setHeaderView(canvas: Canvas, recycler: RecyclerView, isTranslate: Boolean) {
        // Any failure while inflating, measuring or drawing is only logged, and the header is
        // skipped for that frame.
        kotlin.runCatching {
            // Inflated with the RecyclerView as parent but not attached. It therefore never gets a
            // layout pass and must be measured and laid out by setHeaderLayoutParams.
            val view = headerView ?: LayoutInflater.from(content).inflate(
                R.layout.item_academy_list_by_school, recycler, false
            ).apply {
                setHeaderLayoutParams(this, recycler)
            }
            // The text is reset every frame so that the cached view follows the current section.
            view.findViewById<TextView>(R.id.tv_school_name).text = curSchoolItem()?.uniName
            view.draw(canvas)
            if (isTranslate) {
                canvas.restore()
            }
            headerView = view
        }.onFailure {
            logD("onDrawOver ${it.message}")
        }
    }

    /**
     * Falls back to MATCH_PARENT by WRAP_CONTENT params and measures against the RecyclerView's
     * inner size. MATCH_PARENT uses EXACTLY, WRAP_CONTENT uses AT_MOST, and fixed sizes use
     * EXACTLY. For a width of 1080 with 16px padding each side, a MATCH_PARENT header is exactly
     * 1048px wide.
     */
    private fun setHeaderLayoutParams(view: View, recycler: RecyclerView) {
        var params = view.layoutParams
        params = if (params is RecyclerView.LayoutParams) {
            params
        } else RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        view.layoutParams = params
        val widthSpec = when (params.width) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(
                recycler.width - recycler.paddingLeft - recycler.paddingRight,
                View.MeasureSpec.AT_MOST
            )

            ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(
                recycler.width - recycler.paddingLeft - recycler.paddingRight,
                View.MeasureSpec.EXACTLY
            )

            else -> View.MeasureSpec.makeMeasureSpec(
                params.width,
                View.MeasureSpec.EXACTLY
            )
        }

        view.measure(
            widthSpec, when (params.height) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(
                    recycler.height - recycler.paddingTop - recycler.paddingBottom,
                    View.MeasureSpec.AT_MOST
                )

                ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(
                    recycler.height - recycler.paddingTop - recycler.paddingBottom,
                    View.MeasureSpec.EXACTLY
                )

                else -> {
                    View.MeasureSpec.makeMeasureSpec(
                        params.height,
                        View.MeasureSpec.EXACTLY
                    )
                }
            }
        )

        // Placed at the padding's top-left corner. Any scroll offset comes only from the canvas
        // translation in onDrawOver.
        view.layout(
            recycler.paddingLeft,
            recycler.paddingTop,
            recycler.paddingLeft + view.measuredWidth,
            recycler.paddingTop + view.measuredHeight
        )
    }

}
