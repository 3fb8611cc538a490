/*
 * View contract that adds no methods to BaseMVPView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseMVPView

interface InsistRankingTypeView : BaseMVPView {
}
