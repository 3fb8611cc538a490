/*
 * View callbacks for the mall screen: category results or a category failure, banner results (null
 * on failure), and sort status.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MallBannerBean
import com.elrelio.service_lib.api.bean.MallCategory

interface MallActivityViewModel : MVPView {

    fun changeSortStatus(sort: Int)

    fun provideMallCategory(data: List<MallCategory>)

    fun provideMallCategoryError()

    fun mallBanner(data: List<MallBannerBean>?)
}
