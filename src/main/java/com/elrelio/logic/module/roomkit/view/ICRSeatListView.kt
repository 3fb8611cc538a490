/*
 * Inflates the seat list layout and hands its seat container to SeatListViewModel, which fills it.
 */
package com.elrelio.logic.module.roomkit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.viewmodel.SeatListViewModel

/**
 * 麦位列表view
 */
class ICRSeatListView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseICRView<SeatListViewModel>(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_icr_seat_list, this, true)
    }

    /**
     * Looks up the container in the inflated layout, so it must be called after init has inflated
     * it.
     */
    override fun provideViewModel(): SeatListViewModel {
        val layoutSeatContainer = findViewById<LinearLayout>(R.id.layout_seat_container)
        return SeatListViewModel(layoutSeatContainer)
    }


}
