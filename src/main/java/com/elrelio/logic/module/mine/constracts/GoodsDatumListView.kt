/*
 * View contract that receives a list of GoodsDatumBean items from its presenter.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.GoodsDatumBean

interface GoodsDatumListView :MVPView{

fun provideDatumList(list:List<GoodsDatumBean>)

}
