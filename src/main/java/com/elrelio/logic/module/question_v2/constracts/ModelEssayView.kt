package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView

/**
 * 范文详情
 */
interface ModelEssayView : MVPView{

}
