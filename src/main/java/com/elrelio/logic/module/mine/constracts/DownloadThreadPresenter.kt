/*
 * Presenter for DownloadThreadView that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class DownloadThreadPresenter(view: DownloadThreadView) : BaseRCPresenter<DownloadThreadView>(view)
