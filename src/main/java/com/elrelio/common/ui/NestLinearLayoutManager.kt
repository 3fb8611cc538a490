/*
 * LinearLayoutManager for a list nested in a scrolling parent: the list itself never scrolls
 * vertically, so it measures all its rows and the parent does the scrolling.
 */
package com.elrelio.common.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NestLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
