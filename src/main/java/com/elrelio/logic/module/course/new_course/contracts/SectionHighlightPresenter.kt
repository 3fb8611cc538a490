/*
 * Presenter bound to a SectionHighlightView that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class SectionHighlightPresenter(view: SectionHighlightView) : BaseRCPresenter<SectionHighlightView>(view)
