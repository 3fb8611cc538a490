/*
 * View contract for section highlights that declares no callbacks beyond MVPView.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView

interface SectionHighlightView : MVPView
