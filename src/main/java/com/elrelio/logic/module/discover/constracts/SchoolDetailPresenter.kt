/*
 * Presenter for school details that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class SchoolDetailPresenter(view: SchoolDetailView) :BaseRCPresenter<SchoolDetailView>(view)
