package com.elrelio.logic.module.course.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.isLandscape

class NoChangeLinearLayoutManager(val context: Context?) : LinearLayoutManager(context) {

    // skip relayout while in landscape
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (context != null && context.isLandscape())
            return
        super.onLayoutChildren(recycler, state)
    }
}
