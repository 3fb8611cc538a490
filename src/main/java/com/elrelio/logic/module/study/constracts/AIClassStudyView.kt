/*
 * Empty view contract that adds no callbacks to MVPView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

interface AIClassStudyView :  MVPView {

}
