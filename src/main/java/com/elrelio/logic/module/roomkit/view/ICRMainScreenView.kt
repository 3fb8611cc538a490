/*
 * Hosts the main screen layout and builds its view model from the layout's two video views, with a
 * title text that can be changed by resource id.
 */
package com.elrelio.logic.module.roomkit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.viewmodel.MainScreenViewModel
import kotlinx.android.synthetic.main.layout_icr_mian_screen.view.*

class ICRMainScreenView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseICRView<MainScreenViewModel>(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_icr_mian_screen, this, true)
    }

    override fun provideViewModel(): MainScreenViewModel {
        // cloud_video_view and board_video_view are the views inflated in init, passed in with
        // this view.
        return MainScreenViewModel(cloud_video_view, board_video_view, this)
    }

    fun updateMsgText(resId: Int) {
        tv_msg_title.text = context.getString(resId)
    }
}
