/*
 * Presenter for PaperPrintView that adds nothing beyond BaseRCPresenter's inherited behaviour.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class PaperPrintPresenter(view: PaperPrintView) : BaseRCPresenter<PaperPrintView>(view)
