/*
 * View contract for the total report that declares no callbacks beyond MVPView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

interface TotalReportView : MVPView {

}
