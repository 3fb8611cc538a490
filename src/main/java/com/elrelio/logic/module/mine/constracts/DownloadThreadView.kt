/*
 * Empty view contract paired with DownloadThreadPresenter, declaring no callbacks.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface DownloadThreadView: MVPView
