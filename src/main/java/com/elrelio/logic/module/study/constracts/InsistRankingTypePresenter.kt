/*
 * Presenter for InsistRankingTypeView that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class InsistRankingTypePresenter(view: InsistRankingTypeView) : BaseRCPresenter<InsistRankingTypeView>(view) {
}
