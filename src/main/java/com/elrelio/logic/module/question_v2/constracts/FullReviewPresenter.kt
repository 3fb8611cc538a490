/*
 * Presenter for the full review screen, adding nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class FullReviewPresenter constructor(view: FullReviewView): BaseRCPresenter<FullReviewView>(view)
