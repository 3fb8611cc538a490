/*
 * Presenter bound to MissionCenterView that adds nothing beyond BaseRCPresenter.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class MissionCenterPresenter internal constructor(view: MissionCenterView) : BaseRCPresenter<MissionCenterView>(view) {
}
