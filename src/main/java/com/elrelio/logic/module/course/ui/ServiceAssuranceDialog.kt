/*
 * Bottom sheet that lists service guarantees in a RecyclerView and closes from its close button.
 * The list's height is set from the number of entries.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getScreenHeight
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.ServiceAssuranceAaapter
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.service_lib.api.bean.ServiceSecurity

class ServiceAssuranceDialog(context: Context, val list: List<ServiceSecurity>) : BottomDialogLayer(context) {

    override fun getLayoutId(): Int = R.layout.dialog_service_assurance

    override fun initView() {
        requireView<TextView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        requireView<RecyclerView>(R.id.server_assurance_rv)
            .apply {
                layoutManager = LinearLayoutManager(context)
                adapter = ServiceAssuranceAaapter(list)
            }
            .run {
                // More than three entries take half the screen height, so a 2000px screen gives
                // 1000px. Three or fewer entries get a fixed 200dp.
                layoutParams.height = if (list.size > 3) (context.getScreenHeight() * 0.5).toInt() else getDp(200)
            }

    }

}
