/*
 * Marker contract for the trial player view, adding no callbacks to MVPView.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView

interface CourseTrySeePlayerView : MVPView
