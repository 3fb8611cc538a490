/*
 * Shows service-assurance entries, filling each row's title and description from one
 * ServiceSecurity item. A null item leaves the row's views as they were.
 */
package com.elrelio.logic.module.course.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ServiceSecurity

class ServiceAssuranceAaapter(data: List<ServiceSecurity>?) :
    BaseQuickAdapter<ServiceSecurity, BaseViewHolder>(R.layout.item_course_service_assurance, data) {
    override fun convert(helper: BaseViewHolder, item: ServiceSecurity?) {

        item?.let {
            helper.setText(R.id.tv_describe, it.description)
            helper.setText(R.id.tv_title, it.title)
        }
    }
}
