/*
 * Presenter callbacks: provinces with a preselected index, one school page with its total count,
 * and the saved school name.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Province
import com.elrelio.service_lib.api.bean.School

interface UserSchoolView : MVPView {
    fun provideProvince(defaultIndex: Int, data: List<Province>)

    fun provideSchool(data: List<School>, total: Int)

    fun updateSchoolSuccess(schoolName: String)
}
