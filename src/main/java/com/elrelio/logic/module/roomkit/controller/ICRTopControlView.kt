/*
 * Top bar of the room controls. It inflates its layout into itself and shows the room config's
 * icrName as the section title. A tap on the back icon is reported to its controller as the "back"
 * operation.
 */
package com.elrelio.logic.module.roomkit.controller

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.common.ICR
import com.elrelio.logic.module.roomkit.common.fetchRoomConfig

class ICRTopControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseICRControlView(context, attrs), ICRController {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_icr_top_control, this, true)
        findViewById<ImageView>(R.id.iv_back).click {
            controller.onViewOperation("back")
        }
        findViewById<TextView>(R.id.tv_section_title).text = ICR.fetchRoomConfig().icrName
    }
}
