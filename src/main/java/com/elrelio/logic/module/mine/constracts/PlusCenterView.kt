/*
 * View contract for PlusCenterPresenter, declaring nothing beyond BaseMVPView.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseMVPView

interface PlusCenterView : BaseMVPView {

}
