/*
 * Presenter bound to a TotalReportView that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class TotalReportPresenter(view: TotalReportView) : BaseRCPresenter<TotalReportView>(view) {

}
