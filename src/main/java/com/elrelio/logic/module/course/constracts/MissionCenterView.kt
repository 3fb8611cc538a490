/*
 * View contract for the mission center that declares no callbacks of its own.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView

interface MissionCenterView: MVPView {
}
