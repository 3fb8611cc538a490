/*
 * View contract that receives the presenter's item list; its default does nothing.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface RecentLiveView :MVPView{

    fun provideList(list: List<MultiItemEntity>){}

}
