/*
 * Maps a flat ConcatAdapter position to the child adapter holding it.
 */
package com.elrelio.logic.sys.ext

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * 通过当前item的位置获取adapter
 */
fun ConcatAdapter.getAdapterByItemPosition(position: Int): RecyclerView.Adapter<out RecyclerView.ViewHolder>? {
    // Subtracts each count until the remainder fits: counts 3 and 5 with position 4 give the
    // second adapter. Negative or too-large positions give null.
    var tempPosition = position
    adapters.forEach { adapter ->
        if (tempPosition >= adapter.itemCount) {
            tempPosition -= adapter.itemCount
        } else {
            if (tempPosition < 0) {
                return null
            }
            return adapter
        }
    }
    return null
}
